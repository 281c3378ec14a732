// Stand-in for the maker's security runtime: an OpenID Connect strategy with a shared secret.
package com.zallador.apigateway.core.security.openid;

import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;

/**
 * The strategy class registered for type OPENID_CONNECT_HSA. Authenticating requests is an engine feature, so
 * the stand-in only carries what {@link BaseStrategy} reads from the strategy JSON.
 */
public class OpenIDConnectHSAuthStrategy extends BaseStrategy<Object, Object> {
}
