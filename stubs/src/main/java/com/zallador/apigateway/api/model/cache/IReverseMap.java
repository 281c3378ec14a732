// Stand-in for the maker's gateway API model: a reverse index over stored gateway entities.
package com.zallador.apigateway.api.model.cache;

import java.util.Collection;

/**
 * Maps index keys (for example an API id) back to the ids of the entities of type {@code T} that
 * refer to them.
 *
 * @param <T> the indexed entity type
 */
public interface IReverseMap<T> {

    /**
     * Updates the index for the entity stored under {@code id}: {@code oldValue} is the entity as
     * stored before (null when new), {@code newValue} the entity as stored now (null when removed).
     */
    void index(String id, T oldValue, T newValue);

    /**
     * The ids of the entities indexed under the key, or null when there are none.
     */
    Collection<String> get(String key);
}
