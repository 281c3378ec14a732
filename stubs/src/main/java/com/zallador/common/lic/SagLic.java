// Stand-in for the maker's licence library: the licence file checks, which refuse every licence.
package com.zallador.common.lic;

/**
 * Licence file checks. The stand-in holds no key to verify a licence signature with, so it can
 * trust no licence file: every check fails with the "tampered licence" code, and nothing is read
 * from an unverified file.
 */
public class SagLic {

    /** The code for a licence whose signature does not verify. */
    private static final int SIGNATURE_NOT_VERIFIED = 2;

    public void LICcheckSignature(String licence) throws SagLicException {
        throw refused();
    }

    public void LICcheckExpiration(String licenceFile, String component) throws SagLicException {
        throw refused();
    }

    public void LICcheckOS(String licenceFile, String component) throws SagLicException {
        throw refused();
    }

    public String LICreadParameter(String licenceFile, String component, String parameter) throws SagLicException {
        throw refused();
    }

    private static SagLicException refused() {
        return new SagLicException(SIGNATURE_NOT_VERIFIED);
    }
}
