// Stand-in for the maker's security runtime: a JWT strategy with a shared secret.
package com.zallador.apigateway.core.security.jwt;

import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;

/**
 * The strategy class registered for type JWT_HSA. Authenticating requests is an engine feature, so
 * the stand-in only carries what {@link BaseStrategy} reads from the strategy JSON.
 */
public class JWTHSAuthStrategy extends BaseStrategy<Object, Object> {
}
