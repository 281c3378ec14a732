package com.zallador.microgateway.options;

/**
 * Handle distinct passwords like {@link PasswordHandling} but without storing the password. Intended for credentials provided by environment variables. 
 *
 */
public class PasswordNoStoreHandling extends PasswordHandling {

	/**
	 * Retrieve a decoded password from incoming text. The text may be encoded via password manager or preceded with "{encoded}" string.
	 * 
	 * @param internalUser name of API Gateway user
	 * @param pw either unencoded value or "{encoded}" entry
	 */
	public PasswordNoStoreHandling(String internalUser, String pw, PasswordType passwordType) {
		super(internalUser,pw,passwordType);
	}
	
	/**
	 * Does nothing: the credentials of this class are not intended to be stored again in the password manager.
	 * 
	 * @param internalUser user or null
	 * @param password password which is not stored
	 */
	@Override
	protected void encodeAndStore(String internalUser, String password, PasswordType passwordType) {
	}
}
