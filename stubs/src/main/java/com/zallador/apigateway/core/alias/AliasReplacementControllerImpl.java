// Stand-in for the maker's alias runtime: the controller that replaces alias references in deployed objects.
package com.zallador.apigateway.core.alias;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.pg.alias.IAliasReplaceable;
import com.zallador.pg.alias.IAliasReplacementController;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the replacers by alias class. Resolving alias references into values is an engine feature
 * that the gateway only hands on, so {@link #replace(IAliasReplaceable)} leaves the object as it
 * is.
 */
public class AliasReplacementControllerImpl implements IAliasReplacementController {

    private Map<Class<? extends Alias>, AliasTemplateReplacer<? extends IAliasReplaceable, ? extends Alias>> replacers =
            Collections.emptyMap();

    public void setReplacers(
            Map<Class<? extends Alias>, AliasTemplateReplacer<? extends IAliasReplaceable, ? extends Alias>> replacers) {
        this.replacers = replacers;
    }

    @Override
    public void replace(IAliasReplaceable replaceable) {
    }
}
