// Stand-in for the maker's gateway exceptions: a monitoring policy expression that cannot be evaluated.
package com.zallador.pg.exceptions;

public class BasePgMenPolicyExpressionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BasePgMenPolicyExpressionException(String message) {
        super(message);
    }
}
