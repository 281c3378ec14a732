// Stand-in for the maker's security runtime: a local OAuth2 token strategy with a shared secret.
package com.zallador.apigateway.core.security.oauth2;

import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;

/**
 * The strategy class registered for type OAUTH2_LOCAL_HSA. Authenticating requests is an engine feature, so
 * the stand-in only carries what {@link BaseStrategy} reads from the strategy JSON.
 */
public class OAuth2HSAuthStrategy extends BaseStrategy<Object, Object> {
}
