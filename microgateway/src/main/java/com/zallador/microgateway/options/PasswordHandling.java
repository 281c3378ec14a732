package com.zallador.microgateway.options;

import com.zallador.microgateway.auth.IMicrogatewayPasswordManager;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.util.Base64Encoding;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.config.ConfigProvider;

/**
 * Handle distinct passwords taking into account the password manager, i.e. retrieve previously encoded contents
 * and store newly incoming password.
 *
 */
public class PasswordHandling {
	/** encoded password, in details: password manager entry on Microgateway (plain values will be stored) */
	private String encoded = null;
	/** decoded password as plain text (to be used in memory only) */
	private String decoded = null;
	/** entry text to be replaced within the configuration file (either actually unencoded value or Base64 "{encoded}" entry) */
	private String replacingEntry = null;
	
	/** flag indicating whether the table entry was not found */
	private boolean notFound = false;
	
	/**
	 * Retrieve a decoded password from incoming text. The text may be encoded via password manager or preceded with "{encoded}" string.
	 * 
	 * @param internalUser name of API Gateway user
	 * @param pw either unencoded value or "{encoded}" entry
	 */
	public PasswordHandling(String internalUser, String pw, PasswordType passwordType) {
		// A missing user or password leaves every field null, so getDecoded returns null and
		// isUpdate returns false.
		if (Strings.isNonEmpty(internalUser) && Strings.isNonEmpty(pw)) {
			if (pw.startsWith("{encoded}")) {
				// The bare "{encoded}" marker means the real password is already held by the
				// password manager.
				if (isEncodedPattern(pw)) {
					// properly encoded, retrieve password corresponding to user
					trace( "password properly encoded");
					decoded = decodeViaPassman(internalUser, passwordType);
					// decodeViaPassman returns "" on any failure, so an empty result marks the
					// entry as not found.
					notFound = decoded.length() == 0;
				}
				else {
					// encoded via Base64, requires replacement
					trace( "password to be converted from Base64");
					replacingEntry = pw;
					// "{encoded}" followed by more text is Base64. It is decoded and moved into
					// the password manager, and the file entry is replaced by the bare marker.
					pw = pw.substring("{encoded}".length());
					decoded = Base64Encoding.decode(pw);
					if (encodeViaPassman(internalUser, decoded, passwordType)) {
						encoded = "{encoded}";
					}
					else {
						// If storing fails, the file entry is kept as it is, because isUpdate
						// becomes false.
						replacingEntry = null;
					}
				}
			}
			else {
				// store with password manager
				trace( "password to be encoded and stored");
				decoded = pw;
				// A plain password in the file is always marked for replacement, even when the
				// subclass does not store it.
				replacingEntry = decoded;
				encodeAndStore(internalUser, pw, passwordType);
			}
		}
		trace( "done");
	}
	
	/**
	 * Retrieve a decoded password from incoming text. The text may be encoded via password manager or preceded with "{encoded}" string.
	 * 
	 * @param pw either unencoded value or "{encoded}" entry
	 */
	public PasswordHandling(String pw, PasswordType passwordType) {
		// The user name only matters for admin and gateway passwords; truststore and keystore
		// lookups ignore it.
		this("AnyUser", pw, passwordType);
	}
	
	/**
	 * Verify whether password is encoded properly, i.e. consists of the plain "{encoded}" marker only.
	 * 
	 * @param pw
	 * 
	 */
	public static boolean isEncodedPattern(String pw) {
		return "{encoded}".equals(pw);
	}
	
	/**
	 * Encode with the password manager. If this is not possible use the {encoded} prefix together with Base64 method.
	 * 
	 * @param internalUser user or null
	 * @param password password to be encoded and formatted with "{encoded}" prefix
	 */
	protected void encodeAndStore(String internalUser, String password, PasswordType passwordType) {
		if (encodeViaPassman(internalUser, password, passwordType)) {
			encoded = "{encoded}";
		}
		else {
			// This is the fallback when the password manager cannot store the password: it keeps a
			// Base64 form with the marker prefix.
			encoded = "{encoded}" + Base64Encoding.encode(password);
		}
	}

	/**
	 * Retrieve password via password manager retrieval method.
	 * 
	 * @param user internal user for decryption
	 * @param passwordType type of password to be retrieved
	 * @return String decoded password or empty 
	 */
	private String decodeViaPassman(String user, PasswordType passwordType) {
		String decodedPassword = null;
		try {
			if (PasswordType.ADMIN_PASSWORD.equals(passwordType)) {
				decodedPassword = getMicrogatewayPasswordManager().retrieveAdminPassword(user);
			}
			else if (PasswordType.GATEWAY_PASSWORD.equals(passwordType)) {
				decodedPassword = getMicrogatewayPasswordManager().retrieveAPIGatewayPassword(user);
			}
			else if (PasswordType.TRUSTSTORE_PASSWORD.equals(passwordType)) {
				decodedPassword = getMicrogatewayPasswordManager().retrieveTruststorePassword();
			}
			else if (PasswordType.KEYSTORE_PASSWORD.equals(passwordType)) {
				decodedPassword = getMicrogatewayPasswordManager().retrieveKeystorePassword();
			}
		}
		catch (Exception e) {
			// no exception shall disturb
		}
		return decodedPassword == null ? "" : decodedPassword;
	}
	
	/**
	 * Store password via password manager encoding method.
	 * 
	 * @param user internal user for encryption
	 * @param password password to be stored
	 * @return boolean true in case of success
	 */
	private boolean encodeViaPassman(String user, String password, PasswordType passwordType) {
		try {
			if (PasswordType.ADMIN_PASSWORD.equals(passwordType)) {
				getMicrogatewayPasswordManager().storeAdminPassword(user, password);
				return true;
			}
			else if (PasswordType.GATEWAY_PASSWORD.equals(passwordType)) {
				getMicrogatewayPasswordManager().storeAPIGatewayPassword(user, password);
				return true;
			}
			else if (PasswordType.TRUSTSTORE_PASSWORD.equals(passwordType)) {
				getMicrogatewayPasswordManager().storeTruststorePassword(password);
				return true;
			}
			else if (PasswordType.KEYSTORE_PASSWORD.equals(passwordType)) {
				getMicrogatewayPasswordManager().storeKeystorePassword(password);
				return true;
			}
			else {
				// Unknown password types report failure so that callers use the Base64 fallback.
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Retrieve the password manager from the bean provider.
	 * 
	 * @return IMicrogatewayPasswordManager password manager
	 */
	private IMicrogatewayPasswordManager getMicrogatewayPasswordManager() {
		// The password manager is looked up by the bean name "passman" on every call.
		return (IMicrogatewayPasswordManager)ConfigProvider.getInstance().getBeanProvider().getBean("passman");
	}
	
	/**
	 * Flag indicating whether the position in configuration file needs for an update.
	 * 
	 * @return boolean true if an update intended, i.e. after storing a plain or Base64 encoded password with the password manager
	 */
	public boolean isUpdate() {
		return replacingEntry != null;
	}
	
	/**
	 * @return String encoded entry
	 */
	public String getEncoded() {
		return encoded;
	}

	/**
	 * 
	 * @param encoded
	 */
	public void setEncoded(String encoded) {
		this.encoded = encoded;
	}

	/**
	 * @return String decoded, plain text password
	 */
	public String getDecoded() {
		return decoded;
	}

	/**
	 * 
	 * @param decoded
	 */
	public void setDecoded(String decoded) {
		this.decoded = decoded;
	}

	/**
	 * @return String entry to be replaced within the configuration file
	 */
	public String getReplacingEntry() {
		return replacingEntry;
	}

	/**
	 * @return boolean TRUE in case the table entry was absent
	 */
	public boolean isNotFound() {
		return notFound;
	}

	/**
	 * Singular method to write a trace text.
	 */
	private void trace(String txt) {
		MGLog.trace(getClass(), txt);
	}
}
