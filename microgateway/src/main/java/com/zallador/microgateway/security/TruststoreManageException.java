/*
 * Unchecked exception for locating and handling stores, so methods such as locateStoreFile throw
 * it without declaring it. Every message starts with the fixed prefix.
 */
package com.zallador.microgateway.security;

import java.io.File;

public class TruststoreManageException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private static final String MSG_PREFIX = "Error in Truststore handling: ";

	public TruststoreManageException(String txt) {
		super(MSG_PREFIX + txt);
	}
	
	public TruststoreManageException(String txt, Exception e) {
		super(MSG_PREFIX + txt, e);
	}

	/**
	 * Example: f "/opt/mg/a.jks" with txt "reading" gives the message: Error in Truststore
	 * handling: reading "/opt/mg/a.jks" failed with exception.
	 */
	public TruststoreManageException(File f, String txt, Exception e) {
		super(MSG_PREFIX + txt + " \"" + f.getAbsolutePath() + "\" failed with exception ", e);
	}
}
