/*
 * Reads an input stream to its end as UTF-8 text and returns it as one string. readLine drops line
 * terminators, so "a\nb" becomes "ab". The try-with-resources closes the reader and, with it, the
 * stream.
 */
package com.zallador.microgateway.server.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ConnectionUtils {

	private ConnectionUtils() { /* avoid instantiating utils class*/ }

	public static String getFromStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		try(BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8.toString()))){
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		}
		return sb.toString();
	}	
	
}
