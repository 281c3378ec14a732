package com.zallador.microgateway.server.jetty;

/**
 * Exception class for embedded Jetty HTTP server specific errors.
 */
public class JettyServerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; no cause is chained to it.
     */
    public JettyServerException(String txt) {
        super(txt);
    }
}
