/*
 * A checked exception with only a message, thrown for rejected data file names.
 */
package com.zallador.microgateway.auth.passman;

public class PassmanException extends Exception {
	private static final long serialVersionUID = 1L;

	public PassmanException (String message) {
		super(message);
	}
}
