/*
 * Authorizes a request in two stages. First it checks the current user name against an explicit
 * user list. If that fails, and only when the user manager is in DELEGATED mode, it asks the user
 * manager for the user's groups and access profiles and matches them against the allowed ones.
 */
package com.zallador.microgateway.auth;

import com.zallador.microgateway.auth.model.AuthCacheData;
import com.zallador.microgateway.options.UserAuth;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.security.IAuthorizationManager;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.synapse.MessageContext;

public class AuthorizationManager implements IAuthorizationManager {

	public boolean isUserInGroups(String username, Collection<String> groups) {
		return false;
	}

	public boolean isUserInAccessProfile(String username, Collection<String> accessProfiles) {
		return false;
	}

	public String getSessionUser() {
		return null;
	}

	public boolean authorizeUser(MessageContext synCtx, Collection<String> users, Collection<String> groups, Collection<String> accessProfiles) {
		// A null or empty name skips the direct list check, so such a request can only pass
		// through delegation.
		String username = (String) synCtx.getProperty("is.currentUser");
		boolean isAuthorized = false;

		// check if user found in list and allowed
		if (StringUtils.isNotEmpty(username) && users.contains(username)) {
			return true;
		}

		// The bean is cast to the concrete UserManager because this class calls its getUserAuth
		// and delegate methods.
		UserManager userManager = (UserManager) ConfigProvider.getInstance().getBeanProvider().getBean(IUserManager.BEAN_NAME);
		// Any mode other than DELEGATED leaves isAuthorized false.
		if (userManager.getUserAuth() == UserAuth.DELEGATED) {
			isAuthorized = delegateAuthorization(synCtx, groups, accessProfiles);
		}
		return isAuthorized;
	}

	///////////////////////
	// Private methods
	///////////////////////

	private boolean delegateAuthorization(MessageContext synCtx, Collection<String> groups, Collection<String> accessProfiles) {
		UserManager userManager = (UserManager) ConfigProvider.getInstance().getBeanProvider().getBean(IUserManager.BEAN_NAME);
		AuthCacheData authCacheData = userManager.delegate(synCtx);
		// No delegated data means not authorized.
		if (authCacheData == null) {
			return false;
		}

		// check if groups exist in authData
		List<String> userGroups = authCacheData.getGroups();
		// The first match wins: allowed groups ["admins"] against user groups ["devs","admins"]
		// returns true, and access profiles are not checked. Empty groups and empty access
		// profiles give false.
		for (String group : groups) {
			if (userGroups.contains(group)) {
				return true;
			}
		}

		// check if access profiles exist in authData
		List<String> userAcls = authCacheData.getAccessProfiles();
		for (String acl : accessProfiles) {
			if (userAcls.contains(acl)) {
				return true;
			}
		}
		return false;
	}
}
