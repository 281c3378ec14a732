/*
 * Holds OAuth2 scopes, keyed by entity id, in a single process-wide instance reached through
 * getInstance. saveScope replaces any scope with the same id, and getScope returns null for an id
 * it has not stored.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.oauth2.OAuth2Scope;
import com.zallador.pg.security.IOAuth2ScopeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * In memory implementation
 */
public final class MicrogatewayOAuth2ScopeManager implements IOAuth2ScopeManager {

	private final Map<String, OAuth2Scope> oAuth2ScopeMap = new HashMap<>();

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private final static MicrogatewayOAuth2ScopeManager instance = new MicrogatewayOAuth2ScopeManager();

	private MicrogatewayOAuth2ScopeManager() {
		
	}

	public static MicrogatewayOAuth2ScopeManager getInstance() {
		return instance;
	}

	public void saveScope(OAuth2Scope scope) {
		
		this.oAuth2ScopeMap.put(scope.getEntityId(), scope);
	}

	public void deleteScope(String id) {
		// No implementation
	}

	@Override
	public OAuth2Scope getScope(String id) {
		
		return this.oAuth2ScopeMap.get(id);
	}
}
