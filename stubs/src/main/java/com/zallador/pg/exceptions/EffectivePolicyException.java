// Stand-in for the maker's gateway exceptions: the effective policy of an API cannot be worked out.
package com.zallador.pg.exceptions;

public class EffectivePolicyException extends Exception {

    private static final long serialVersionUID = 1L;

    public EffectivePolicyException(String message) {
        super(message);
    }
}
