// Stand-in for the maker's security runtime: an OpenID Connect strategy with a key pair.
package com.zallador.apigateway.core.security.openid;

import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;

/**
 * The strategy class registered for type OPENID_CONNECT_RSA. Authenticating requests is an engine feature, so
 * the stand-in only carries what {@link BaseStrategy} reads from the strategy JSON.
 */
public class OpenIDConnectRSAuthStrategy extends BaseStrategy<Object, Object> {
}
