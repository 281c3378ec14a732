// Stand-in for the maker's gateway exceptions: a request the gateway rejects.
package com.zallador.pg.exceptions;

public class BaseRejectedRequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BaseRejectedRequestException(String message) {
        super(message);
    }
}
