package com.zallador.microgateway.config.extended;

/**
 * Unchecked, so callers need not declare it.
 */
public class ExtendedConfigurationException extends RuntimeException {
	
	/**
	 * This is the serial ID for this class.
	 */
	private static final long serialVersionUID = -5010212948647622111L;
	
}
