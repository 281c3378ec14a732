package com.zallador.microgateway.persistence.handlers;

import com.zallador.apigateway.api.model.GatewayEntityType;
import com.zallador.apigateway.api.model.cache.IReverseMap;
import com.zallador.apigateway.api.model.cache.IReverseMapFactory;

import java.util.Collection;
import java.util.Collections;

/**
 * Hands out the reverse indexes kept over gateway entities. Built eagerly, since the scope manager
 * asks for it while its class loads. This Microgateway keeps no reverse index yet: every entity
 * type gets an empty collection and no index name is known.
 */
public final class ReverseMapFactory implements IReverseMapFactory {

	private static final ReverseMapFactory instance = new ReverseMapFactory();

	private ReverseMapFactory() {
	}

	/**
	 * No locking is needed, since the instance exists once the class is initialized.
	 */
	public static ReverseMapFactory getInstance() {
		return instance;
	}

	@Override
	public <T> IReverseMap<T> getReverseMap(String indexName) {
		// Every index name yields null, so callers looking up by name must handle null.
		return null;
	}

	@Override
	public <T> Collection<IReverseMap<T>> getReverseMaps(GatewayEntityType entityType) {
		// The returned list is immutable, so callers must not add to it.
		return Collections.emptyList();
	}
}
