/*
 * Registers seven pairs with BaseStrategy.StrategySerializer, each linking an AuthStrategy.Type
 * constant to the concrete strategy class the serializer should use for it. JWT, OpenID Connect
 * and local OAuth2 types each get a separate class for their HS and RS variants. An
 * AuthStrategy.Type not listed here gets no mapping from this code.
 */
package com.zallador.microgateway.server.init;

import com.zallador.apigateway.api.model.security.strategy.AuthStrategy;
import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;
import com.zallador.apigateway.core.security.jwt.JWTHSAuthStrategy;
import com.zallador.apigateway.core.security.jwt.JWTRSAuthStrategy;
import com.zallador.apigateway.core.security.oauth2.OAuth2HSAuthStrategy;
import com.zallador.apigateway.core.security.oauth2.OAuth2RSAuthStrategy;
import com.zallador.apigateway.core.security.oauth2.OAuth2RemoteIntrospectionAuthStrategy;
import com.zallador.apigateway.core.security.openid.OpenIDConnectHSAuthStrategy;
import com.zallador.apigateway.core.security.openid.OpenIDConnectRSAuthStrategy;

/**
 *
 * Strategy serializer initializer class.
 *
 */
public final class StrategySerializerInitializer {

    /**
     *
     * Private constructor.
     *
     */
    private StrategySerializerInitializer() {
        // Do-Nothing
    }

    /**
     *
     * Initializes Strategy serializer.
     *
     */
    public static void initialize() {
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.JWT_HSA, JWTHSAuthStrategy.class);
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.JWT_RSA, JWTRSAuthStrategy.class);
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.OPENID_CONNECT_HSA, OpenIDConnectHSAuthStrategy.class);
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.OPENID_CONNECT_RSA, OpenIDConnectRSAuthStrategy.class);
        // Plain OAUTH2 maps to the remote introspection class. The local HS and RS variants below
        // map to their own classes.
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.OAUTH2, OAuth2RemoteIntrospectionAuthStrategy.class);
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.OAUTH2_LOCAL_HSA, OAuth2HSAuthStrategy.class);
        BaseStrategy.StrategySerializer.setSubClassMap(AuthStrategy.Type.OAUTH2_LOCAL_RSA, OAuth2RSAuthStrategy.class);
    }
}
