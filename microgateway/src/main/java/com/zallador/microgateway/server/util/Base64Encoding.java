/*
 * Converts between text and Base64 using UTF-8 for HTTP authorization headers. decodeHeader strips
 * the scheme from an incoming header before decoding, and getBasicAuthenticationHeader builds the
 * name and value of an outgoing Basic header.
 */
package com.zallador.microgateway.server.util;

import com.zallador.microgateway.logging.MGLog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Encoding {

	private Base64Encoding() {  }

	/**
	 * Every Java platform must support UTF-8, so the UnsupportedEncodingException branches below
	 * are not expected to run.
	 */
	public static final String CHARACTER_ENCODING = StandardCharsets.UTF_8.toString();
	public static final String ENCODING_HEADER = "{encoded}";

	/**
	 * Extract Authentication scheme and encoded value, and return decoded value.
	 */
	public static String decodeHeader(String authHeader) {
		if (authHeader != null) {
			// skip the authentication scheme
			int off = authHeader.indexOf(' ');
			// The scheme needs at least one character before the space. For "Basic xyz", off is 5
			// and "xyz" is decoded. A header with no space or a leading space returns the empty
			// string.
			if (off > 0) {
				String encodedValue = authHeader.substring(off + 1);

				// Decode the data back to original string
				return decode(encodedValue);
			}
		}
		return "";
	}

	public static String decode(String encodedValue) {
		// Input that is not valid Base64 makes java.util.Base64 throw IllegalArgumentException,
		// which is not caught here.
		byte[] decodedvalue = Base64.getDecoder().decode(encodedValue);
		try {
			return new String(decodedvalue, CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			MGLog.errorStackTrace("decode", e);
			return "";
		}
	}

	public static String encode(String str) {

		try {
			return Base64.getEncoder().encodeToString(str.getBytes(CHARACTER_ENCODING));
		} catch (UnsupportedEncodingException e) {
			MGLog.errorStackTrace("encode", e);
			return str;
		}
	}

	/**
	 * Returns the header entry for BASIC authentication.
	 */
	public static String[] getBasicAuthenticationHeader(String user, String password) {
		String encodedUserPassword = "";
		try {
			String composedCredentials = user + ":" + password;
			encodedUserPassword = Base64.getEncoder().encodeToString(composedCredentials.getBytes(CHARACTER_ENCODING));
		} catch (UnsupportedEncodingException e) {
			MGLog.errorStackTrace("getBasicAuthenticationHeader", e);
		}
		// Element 0 is the header name and element 1 its value, the shape that
		// HttpClientUtils.execute reads.
		return new String[]{"Authorization", "Basic " + encodedUserPassword};
	}
}
