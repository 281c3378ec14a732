// Stand-in for the maker's gateway API model: hands out the reverse indexes over gateway entities.
package com.zallador.apigateway.api.model.cache;

import com.zallador.apigateway.api.model.GatewayEntityType;

import java.util.Collection;

/**
 * Gives the reverse maps kept for an entity type, and a single reverse map by its index name.
 */
public interface IReverseMapFactory {

    /**
     * The reverse map with the given index name, or null when there is none.
     */
    <T> IReverseMap<T> getReverseMap(String indexName);

    /**
     * All reverse maps that index entities of the given type; empty when there are none.
     */
    <T> Collection<IReverseMap<T>> getReverseMaps(GatewayEntityType entityType);
}
