// Stand-in for the maker's alias runtime: the endpoint alias replacer, holding the replacers per kind of object.
package com.zallador.apigateway.core.alias;

import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.pg.alias.IAliasReplaceable;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the endpoint alias replacers by the class of the object they work on.
 */
public class EndpointAliasTemplateReplacer implements AliasTemplateReplacer<IAliasReplaceable, EndpointAlias> {

    private Map<Class<? extends IAliasReplaceable>, AliasTemplateReplacer<? extends IAliasReplaceable, EndpointAlias>>
            replacers = Collections.emptyMap();

    public void setReplacers(
            Map<Class<? extends IAliasReplaceable>, AliasTemplateReplacer<? extends IAliasReplaceable, EndpointAlias>> replacers) {
        this.replacers = replacers;
    }
}
