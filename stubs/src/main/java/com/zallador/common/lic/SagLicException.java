// Stand-in for the maker's licence library: the failure of a licence check, with its error code.
package com.zallador.common.lic;

/**
 * A licence check failed; {@link #getErrorCode()} tells why (never 0, which would mean valid).
 */
public class SagLicException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SagLicException(int errorCode) {
        super("licence check failed with code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
