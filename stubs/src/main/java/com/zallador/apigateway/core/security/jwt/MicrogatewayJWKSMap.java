// Stand-in for the maker's security runtime: the process-wide map of JSON web key sets used to verify token signatures.
package com.zallador.apigateway.core.security.jwt;

import java.security.cert.Certificate;

/**
 * Looks up the signing certificate for a key id of an authorization server. Fetching key sets is
 * part of the engine's token validation, which the stand-in does not do, so it knows no
 * certificate.
 */
public final class MicrogatewayJWKSMap {

    private static final MicrogatewayJWKSMap INSTANCE = new MicrogatewayJWKSMap();

    private MicrogatewayJWKSMap() {
    }

    public static MicrogatewayJWKSMap getInstance() {
        return INSTANCE;
    }

    /** Returns null: no key set is known for any issuer. */
    public Certificate getCertificate(String issuer, String jwksUri, String kid) {
        return null;
    }
}
