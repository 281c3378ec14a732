/*
 * Implements ISUserManager with placeholder behaviour only. Each method logs a warning naming the
 * call. It then returns the given user unchanged, an empty list or an empty string, and makes no
 * other change.
 */
package com.zallador.microgateway.auth;

import com.zallador.apigateway.api.model.umc.User;
import com.zallador.apigateway.runtime.umc.ISUserManager;
import com.zallador.microgateway.logging.MGLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.synapse.MessageContext;

public class MicrogagtewayISUserManager implements ISUserManager {

	@Override
	public List<String> getAccessProfiles(MessageContext synCtx) {
		log("getAccessProfiles");
		// A new empty list on each call, so a caller can change it without affecting later calls.
		return new ArrayList<String>();
	}

	@Override
	public User create(User user) throws Exception {
		log("user: " + user);
		// Returns the same object that was passed in.
		return user;
	}

	@Override
	public User update(User user) throws Exception {
		log("user: " + user);
		return user;
	}

	@Override
	public void delete(User user) throws Exception {
		log("user: " + user);
	}

	@Override
	public void delete(String userId) throws Exception {
		log("userId: " + userId);
	}

	@Override
	public String getCurrentInvokingUser() throws Exception {
		log("getCurrentInvokingUser");
		// Returns an empty string, not null.
		return "";
	}

	@Override
	public void setCurrentInvokingUser(String userName) throws Exception {
		log("userName: " + userName);
	}

	@Override
	public User update(User user, boolean isCluserSyncOrServerStartupInvocation) throws Exception {
		log("user: " + user);
		return user;
	}

	@Override
	public User create(User user, boolean isCluserSyncOrServerStartupInvocation) throws Exception {
		log("user: " + user);
		return user;
	}

	///////////////////////
	// Private methods
	///////////////////////

	private void log(String txt) {
		// Logged at warn level on every call, so each use shows up in the logs.
		MGLog.warn("not implemented: " + txt);
	}
}
