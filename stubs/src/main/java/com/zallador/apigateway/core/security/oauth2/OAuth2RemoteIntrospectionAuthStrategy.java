// Stand-in for the maker's security runtime: an authentication strategy for OAuth2 tokens checked by introspection.
package com.zallador.apigateway.core.security.oauth2;

import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;

/**
 * The strategy class registered for type OAUTH2. Authenticating requests is an engine feature, so
 * the stand-in only carries what {@link BaseStrategy} reads from the strategy JSON.
 */
public class OAuth2RemoteIntrospectionAuthStrategy extends BaseStrategy<Object, Object> {
}
