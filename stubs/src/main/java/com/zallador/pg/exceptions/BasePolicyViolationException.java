// Stand-in for the maker's gateway exceptions: a request that violates a policy.
package com.zallador.pg.exceptions;

public class BasePolicyViolationException extends RuntimeException implements IPolicyViolationException {

    private static final long serialVersionUID = 1L;

    public BasePolicyViolationException(String message) {
        super(message);
    }
}
