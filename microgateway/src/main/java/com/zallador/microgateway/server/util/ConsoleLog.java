/*
 * Prints messages to standard output or standard error, optionally with the "> " or "> Warning: "
 * prefix. isPrefixLine and isWarningPrefixLine let other code recognise such prefixed lines again.
 */
package com.zallador.microgateway.server.util;

public final class ConsoleLog { 
	
	private ConsoleLog() { }
	
	public static final String LOG_PREFIX = "> ";
	public static final String LOG_WARN_PREFIX = LOG_PREFIX+ "Warning: ";
	
	public static void out(String txt) {
		System.out.println(encode(txt));
	}
	
	public static void outWithPrefix(String txt) {
		System.out.println(LOG_PREFIX+ encode(txt));
	}
	
	public static void outWithWarningPrefix(String txt) {
		System.out.println(LOG_WARN_PREFIX+ encode(txt));
	}
	
	/**
	 * A warning line also starts with LOG_PREFIX, so it matches here too; test isWarningPrefixLine
	 * first to tell the two apart.
	 */
	public static boolean isPrefixLine(String line) { return line!=null && line.startsWith(LOG_PREFIX); }
	
	public static boolean isWarningPrefixLine(String line) { return line!=null && line.startsWith(LOG_WARN_PREFIX); }
	
	public static void err(String txt) {
		System.err.println(encode(txt));
	}
	
	// returns the text unchanged
	private static String encode(String s){ return s;
    }
}
