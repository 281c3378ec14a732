/*
 * Checked base exception for deployment failures that only hands a message or a cause on to
 * Exception.
 */
package com.zallador.microgateway.archiveimport.acdl.exception;

public class DeployException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public DeployException() {
	}

	public DeployException(Throwable cause) {
		super(cause);
	}

	public DeployException(String message) {
		super(message);
	}

}
