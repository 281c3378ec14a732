// Stand-in for the maker's gateway runtime: the lookup of OAuth2 scopes by id.
package com.zallador.pg.security;

import com.zallador.apigateway.api.model.oauth2.OAuth2Scope;

/**
 * Gives the OAuth2 scope with the given id, or null when there is none.
 */
public interface IOAuth2ScopeManager {

    OAuth2Scope getScope(String id);
}
