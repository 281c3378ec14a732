// Stand-in for the maker's gateway exceptions: a monitoring policy that cannot be created.
package com.zallador.pg.exceptions;

public class BasePgMenPolicyCreationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BasePgMenPolicyCreationException(String message) {
        super(message);
    }
}
