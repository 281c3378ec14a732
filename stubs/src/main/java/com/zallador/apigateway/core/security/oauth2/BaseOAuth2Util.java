// Stand-in for the maker's security runtime: helpers that derive OAuth2 scopes from a deployed API.
package com.zallador.apigateway.core.security.oauth2;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.oauth2.OAuth2Scope;
import com.zallador.pg.api.IAPIManager;

import java.util.stream.Stream;

/**
 * OAuth2 scope helpers.
 */
public final class BaseOAuth2Util {

    private BaseOAuth2Util() {
    }

    /**
     * The OAuth2 scopes that the API's gateway scope mappings give rise to. Scope mapping is part of
     * the engine's OAuth2 enforcement, which the stand-in does not do, so no scope arises.
     */
    public static Stream<OAuth2Scope> streamOAuth2Scopes(GatewayAPI gatewayAPI, IAPIManager apiManager) {
        return Stream.empty();
    }
}
