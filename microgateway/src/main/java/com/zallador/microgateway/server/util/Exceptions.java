package com.zallador.microgateway.server.util;

/**
 * Exception helpers.
 */
public final class Exceptions {

	private Exceptions() { /*utils class*/ }

	/**
	 * Throws the given exception as it is, checked or not, without the caller declaring it; for
	 * code that may not declare it, such as a file visitor or a lambda.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		// The cast to T is erased, so it never fails and t is thrown unchanged.
		throw (T) t;
	}
}
