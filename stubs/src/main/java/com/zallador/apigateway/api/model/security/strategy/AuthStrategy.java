// Stand-in for the maker's gateway API model: an authentication strategy and its kinds.
package com.zallador.apigateway.api.model.security.strategy;

/**
 * An authentication strategy of an application.
 */
public interface AuthStrategy {

    /**
     * Strategy kinds; the names are the values of a strategy's "type" property.
     */
    enum Type {
        JWT_HSA,
        JWT_RSA,
        OPENID_CONNECT_HSA,
        OPENID_CONNECT_RSA,
        OAUTH2,
        OAUTH2_LOCAL_HSA,
        OAUTH2_LOCAL_RSA
    }
}
