/*
 * Maps IMicrogatewayPasswordManager onto a PassmanManager that is created the first time it is
 * needed. Generic handle-based calls go to storePassword and retrievePassword. Calls for users,
 * the truststore and the keystore first build a handle from a fixed prefix, then go to
 * storeInternalPassword and retrieveInternalPassword. A static helper finds a passman file through
 * FileTransfer.
 */
package com.zallador.microgateway.auth;

import com.zallador.microgateway.auth.passman.PassmanFactory;
import com.zallador.microgateway.auth.passman.PassmanManager;
import com.zallador.microgateway.options.IConfiguration;
import com.webmethods.sc.security.passman.PasswordWrapper;

import java.io.File;
import java.util.Set;

public class MicrogatewayPasswordManager implements IMicrogatewayPasswordManager {

	/**
	 * Null until the first getPassmanManager call; every access goes through that getter.
	 */
	private PassmanManager passmanManager = null;
	
	/**
	 * Get the password manager, creating it on first use
	 */
	private PassmanManager getPassmanManager() {
		// Created once per instance by PassmanFactory, on first use.
		if (passmanManager == null) {
			passmanManager = PassmanFactory.createInstance();
		}
		
		return passmanManager;
	}

	@Override
	public boolean storePassword(String inHandle, String inPw) throws Exception {
		// Always returns true; a failure shows up only as an exception from PassmanManager.
		getPassmanManager().storePassword(inHandle, inPw);
		return true;
	}

	@Override
	public boolean storePassword(String inHandle, String inPw, String inCode) throws Exception {
		return false;
	}

	@Override
	public boolean storePasswordInternal(String inHandle, String inPw) throws Exception {
		// Goes through the same storePassword call as the public variant, not through
		// storeInternalPassword.
		getPassmanManager().storePassword(inHandle, inPw);
		return true;
	}

	@Override
	public String retrievePassword(String inHandle) throws Exception {
		return getPassmanManager().retrievePassword(inHandle);
	}

	@Override
	public void storeInternalAlreadyEncrypted(String inHandle, PasswordWrapper wrapper) {
		getPassmanManager().storeInternalAlreadyEncrypted(inHandle, wrapper);
	}

	@Override
	public String retrieveEncryptionCode(String inHandle) throws Exception {
		return null;
	}

	@Override
	public boolean removePassword(String inHandle) throws Exception {
		return false;
	}

	@Override
	public boolean removePasswordInternal(String inHandle) throws Exception {
		return false;
	}

	@Override
	public boolean handleInUse(String inHandle) {
		// A handle counts as in use whenever retrieving it gives a non-null value.
		return getPassmanManager().retrievePassword(inHandle) != null;
	}

	@Override
	public Set<String> listAllHandles() {
		return null;
	}

	@Override
	public void removePasswordFromStore(String inHandle) throws Exception {		
	}

	@Override
	public String getStatus() {
		return getPassmanManager().getPassmanStatus();
	}

	@Override
	public void storeAPIGatewayPassword(String user, String password) throws Exception {
		String handle = getAPIGatewayUserHandle(user);
		// Stored through storeInternalPassword with the prefixed handle;
		// retrieveAPIGatewayPassword builds the same handle to read it back.
		getPassmanManager().storeInternalPassword(handle, password);
	}

	@Override
	public String retrieveAPIGatewayPassword(String user) throws Exception {
		String handle = getAPIGatewayUserHandle(user);
		return getPassmanManager().retrieveInternalPassword(handle);
	}
	
	@Override
	public void storeAdminPassword(String user, String password) throws Exception {
		String handle = getAdminUserHandle(user);
		getPassmanManager().storeInternalPassword(handle, password);
	}

	@Override
	public String retrieveAdminPassword(String user) throws Exception {
		String handle = getAdminUserHandle(user);
		return getPassmanManager().retrieveInternalPassword(handle);
	}

	@Override
	public void storeTruststorePassword(String password) throws Exception {
		String handle = getTruststoreHandle();
		getPassmanManager().storeInternalPassword(handle, password);
	}

	@Override
	public String retrieveTruststorePassword() throws Exception {
		String handle = getTruststoreHandle();
		return getPassmanManager().retrieveInternalPassword(handle);
	}

	@Override
	public void storeKeystorePassword(String password) throws Exception {
		String handle = getKeystoreHandle();
		getPassmanManager().storeInternalPassword(handle, password);
	}

	@Override
	public String retrieveKeystorePassword() throws Exception {
		String handle = getKeystoreHandle();
		return getPassmanManager().retrieveInternalPassword(handle);
	}

	@Override
	public void cleanup() {
		getPassmanManager().cleanup();
	}

	///////////////////////////
	// Private methods
	///////////////////////////
	
	/**
	 * Create handle for API Gateway user password
	 * 
	 * @param user
	 * @return handle
	 */
	private String getAPIGatewayUserHandle(String user) {
		// Plain concatenation: user "u1" gives "api.gateway.handle.u1", and a null user gives
		// "api.gateway.handle.null".
		return GATEWAY_P_HANDLE_PREFIX + user;
	}

	/**
	 * Create handle for admin user password
	 * 
	 * @param user
	 * @return handle
	 */
	private String getAdminUserHandle(String user) {
		// User "u1" gives "admin.handle.u1".
		return ADMIN_P_HANDLE_PREFIX + user;
	}

	/**
	 * Create handle for Truststore password
	 * 
	 * @return handle
	 */
	private String getTruststoreHandle() {
		// A fixed handle, so each store replaces the one truststore password under it; the
		// keystore handle works the same way.
		return TRUSTSTORE_HANDLE_PREFIX;
	}

	/**
	 * Create handle for Keystore password
	 * 
	 * @return handle
	 */
	private String getKeystoreHandle() {
		return KEYSTORE_HANDLE_PREFIX;
	}

	/**
	 * Builds a new FileTransfer for the given configuration and returns the absolute path of the
	 * first candidate found, or null if there is none.
	 */
	public static String locatePassmanFile(IConfiguration configuration, String fileName) {
		FileTransfer fileTransfer = new FileTransfer(configuration);
		File f = fileTransfer.locateFileFromAPIGateway(fileName);
		if (f != null) {
			return f.getAbsolutePath();
		}
		
		return null;
	}

	@Override
	public String getInternalPasswordHandles() {
		// Passed straight on to PassmanManager.
		return getPassmanManager().getInternalPasswordHandles();
	}
}
