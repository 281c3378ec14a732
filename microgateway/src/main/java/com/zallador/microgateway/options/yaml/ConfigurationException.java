package com.zallador.microgateway.options.yaml;

/**
 * Checked exception for a configuration, archive or API Gateway access that cannot be used; its
 * message is shown to the user as it is.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Use when the problem is known in words; this message alone is what the user sees.
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, so the user sees the cause's type and message.
     */
    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
