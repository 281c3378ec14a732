package com.zallador.microgateway.options;

/**
 * Enumeration for password types.
 *
 */
public enum PasswordType {
	
	/**
	 * Admin and gateway passwords are stored per user; truststore and keystore passwords are
	 * stored without a user.
	 */
	GATEWAY_PASSWORD,
	ADMIN_PASSWORD,
	TRUSTSTORE_PASSWORD,
	KEYSTORE_PASSWORD
}
