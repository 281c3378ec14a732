package com.zallador.microgateway.server;

/**
 * RuntimeException class that extends the JRE one
 */
public class MicrogatewayRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Wraps a checked failure so it can leave methods that declare no checked exceptions, keeping
     * the original as the cause.
     */
    public MicrogatewayRuntimeException(Throwable t) {
        super(t);
    }

    public MicrogatewayRuntimeException(String message) {
        super(message);
    }

    /**
     * @param message the exception message.
     * @param t original exception
     */
    public MicrogatewayRuntimeException(String message, Throwable t) {
        super(message, t);
    }
}
