// Stand-in for the maker's alias runtime: the endpoint alias replacer, holding the replacers per kind of object.
package com.zallador.apigateway.core.alias;

import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.pg.alias.IAliasReplaceable;

import java.util.Collections;
import java.util.Map;

/**
 * Hands an endpoint alias to the replacer of the class of the object it is replaced in.
 */
public class EndpointAliasTemplateReplacer implements AliasTemplateReplacer<IAliasReplaceable, EndpointAlias> {

    private Map<Class<? extends IAliasReplaceable>, AliasTemplateReplacer<? extends IAliasReplaceable, EndpointAlias>>
            replacers = Collections.emptyMap();

    public void setReplacers(
            Map<Class<? extends IAliasReplaceable>, AliasTemplateReplacer<? extends IAliasReplaceable, EndpointAlias>> replacers) {
        this.replacers = replacers;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void replace(IAliasReplaceable replaceable, EndpointAlias alias) {
        AliasTemplateReplacer<IAliasReplaceable, EndpointAlias> replacer =
                (AliasTemplateReplacer<IAliasReplaceable, EndpointAlias>) replacers.get(replaceable.getClass());
        if (replacer != null) {
            replacer.replace(replaceable, alias);
        }
    }
}
