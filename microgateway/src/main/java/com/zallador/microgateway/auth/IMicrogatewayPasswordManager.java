package com.zallador.microgateway.auth;

import com.zallador.pg.security.IPasswordManager;
import com.webmethods.sc.security.passman.PasswordWrapper;

public interface IMicrogatewayPasswordManager extends IPasswordManager {

	/**
	 * Handles are formed by appending the user name to this prefix, for example
	 * "api.gateway.handle." plus "alice".
	 */
	String GATEWAY_P_HANDLE_PREFIX = "api.gateway.handle.";
	String ADMIN_P_HANDLE_PREFIX = "admin.handle.";
	/**
	 * Used unchanged as the handle, so only one truststore password is kept.
	 */
	String TRUSTSTORE_HANDLE_PREFIX = "microgateway.truststore.handle";
	/**
	 * Used unchanged as the handle, so only one keystore password is kept.
	 */
	String KEYSTORE_HANDLE_PREFIX = "microgateway.keystore.handle";
	
	/**
	 * Store password for API Gateway users
	 * 
	 * @param user
	 * @param password
	 * @throws Exception
	 */
	public void storeAPIGatewayPassword(String user, String password) throws Exception;

	/**
	 * Retrieve password for the given API Gateway user from the password manager
	 * 
	 * @param user
	 * @throws Exception
	 */
	public String retrieveAPIGatewayPassword(String user) throws Exception;

	/**
	 * Store password for admin users
	 * 
	 * @param user
	 * @param password
	 * @throws Exception
	 */
	public void storeAdminPassword(String user, String password) throws Exception;

	/**
	 * Retrieve password of the given admin user from the password manager
	 * 
	 * @param user
	 * @throws Exception
	 */
	public String retrieveAdminPassword(String user) throws Exception;
	
	/**
	 * Stores a value already wrapped by the password library, without encrypting it again.
	 */
	void storeInternalAlreadyEncrypted(String inHandle, PasswordWrapper pw);

	/**
	 * Store the truststore password
	 * 
	 * @throws Exception
	 */
	void storeTruststorePassword(String password) throws Exception;

	/**
	 * Retrieve the truststore password
	 * 
	 * @throws Exception
	 */
	String retrieveTruststorePassword() throws Exception;

	/**
	 * Store the keystore password
	 * 
	 * @throws Exception
	 */
	void storeKeystorePassword(String password) throws Exception;

	/**
	 * Retrieve the keystore password
	 * 
	 * @throws Exception
	 */
	String retrieveKeystorePassword() throws Exception;

	/**
	 * Get status information
	 */
	String getStatus();

	/**
	 * Cleanup
	 */
	void cleanup();
}
