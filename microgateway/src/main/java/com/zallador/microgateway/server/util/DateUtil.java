/*
 * Formats the current time, from month abbreviation down to milliseconds, in the default time zone
 * and locale. A fresh SimpleDateFormat is made on each call because that class is not thread-safe.
 */
package com.zallador.microgateway.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	
	private DateUtil() { /* avoid instantiating utils class*/ }

	public static String getCurrentDateAndTime() {
		return new SimpleDateFormat("MMM dd HH:mm:ss.SSS").format(new Date());
	}	
	
}
