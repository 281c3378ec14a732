/*
 * Every call opens the configured store file with the platform default KeyStore type and the given
 * password; nothing is cached. checkAlias reports whether an alias exists. validateKeystore
 * reports whether the file exists, is a regular file and holds at least one key entry. It returns
 * the outcome as a KeystoreVerifyResult whose error message is null on success.
 */
package com.zallador.microgateway.security;

import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Enumeration;

/**
 * checks the entries in a keystore.
 *
 */
public class KeystoreChecker {
	private String keystoreLocation;
	private String storePass;
	
	public KeystoreChecker(String keystoreLocation, String storePass) {
		this.keystoreLocation = keystoreLocation;
		this.storePass = storePass;
	}
	
	public boolean checkAlias(String aliasName) {
		trace(aliasName + ", keystore: " + keystoreLocation);

		// An alias rejected by Strings.isNonEmpty needs no check and passes as true. A given alias
		// yields false when it is absent or the store cannot be read.
		if (Strings.isNonEmpty(aliasName)) {
			File file = new File(keystoreLocation);

			try {
				try (InputStream is = new FileInputStream(file)) {
					KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
					keystore.load(is, storePass.toCharArray());
					Enumeration<String	> enumeration = keystore.aliases();
					while (enumeration.hasMoreElements()) {
						String sysAliasName = enumeration.nextElement();
						trace("next: " + sysAliasName);
						if (aliasName.equals(sysAliasName))
							return true;
					}
				}
			}
			catch(Exception ex) {
				// Load and access errors are only traced, so a wrong password looks the same as a
				// missing alias.
				trace("keystore access failed: " + ex);
			}
			
			return false;
		}
		
		return true;
	}
	
	public KeystoreVerifyResult validateKeystore() {
		trace("keystore: " + keystoreLocation);
		File file = new File(keystoreLocation);
		if ( ! file.exists()) {
			return new KeystoreVerifyResult("keystore file does not exist");
		}
		if ( ! file.isFile()) {
			return new KeystoreVerifyResult("keystore is not properly configured");
		}
		
		try {
			try (InputStream is = new FileInputStream(file)) {
				KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
				keystore.load(is, storePass.toCharArray());
				Enumeration<String	> enumeration = keystore.aliases();
				while (enumeration.hasMoreElements()) {
					String sysAliasName = enumeration.nextElement();
					// Returns success at the first key entry. A store that holds only trusted
					// certificates falls through to the failure below.
					if (keystore.isKeyEntry(sysAliasName)) {
						return new KeystoreVerifyResult();
					}
				}
			}
		}
		catch(Exception ex) {
			trace("keystore access failed: " + ex);
			// Some exceptions carry no message, so toString() keeps at least the exception class
			// in the result.
			return new KeystoreVerifyResult(ex.getMessage() == null ? ex.toString() : ex.getMessage());
		}
		return new KeystoreVerifyResult("no key found in keystore");
	}
	
	public void trace(String txt) {
		MGLog.trace(getClass(), txt);
	}
	
	/**
	 * A null errorMessage marks success, and every failure path sets a non-null text.
	 */
	public static class KeystoreVerifyResult {
		private String errorMessage;
		
		KeystoreVerifyResult() {
			this.errorMessage = null;
		}
		
		KeystoreVerifyResult(String errorMessage) {
			this.errorMessage = errorMessage;
		}
		
		public boolean isSuccess() {
			return errorMessage == null;
		}
		
		public String getErrorMessage() {
			return errorMessage;
		}
	}	
}
