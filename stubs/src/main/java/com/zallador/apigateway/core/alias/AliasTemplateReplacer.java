// Stand-in for the maker's alias runtime: a replacer of alias references of one alias type in one kind of object.
package com.zallador.apigateway.core.alias;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.pg.alias.IAliasReplaceable;

/**
 * Replaces references to aliases of type {@code A} in objects of type {@code R}. The gateway builds
 * a tree of these and registers it with {@link AliasReplacementControllerImpl}.
 *
 * @param <R> the kind of object whose alias references are replaced
 * @param <A> the alias type whose references are replaced
 */
public interface AliasTemplateReplacer<R extends IAliasReplaceable, A extends Alias> {

    /**
     * Replaces the references to the alias in the object; the alias types whose replacement the
     * stand-in does not rebuild leave the object as it is.
     */
    default void replace(R replaceable, A alias) {
    }
}
