// Stand-in for the maker's alias runtime: the controller that replaces alias references in deployed objects.
package com.zallador.apigateway.core.alias;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.alias.IAliasReplaceable;
import com.zallador.pg.alias.IAliasReplacementController;
import com.zallador.pg.config.ConfigProvider;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the replacers by alias class and hands each deployed alias to the replacer of its class.
 */
public class AliasReplacementControllerImpl implements IAliasReplacementController {

    private Map<Class<? extends Alias>, AliasTemplateReplacer<? extends IAliasReplaceable, ? extends Alias>> replacers =
            Collections.emptyMap();

    public void setReplacers(
            Map<Class<? extends Alias>, AliasTemplateReplacer<? extends IAliasReplaceable, ? extends Alias>> replacers) {
        this.replacers = replacers;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void replace(IAliasReplaceable replaceable) {
        IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
        for (Alias alias : aliasManager.getAliases()) {
            AliasTemplateReplacer<IAliasReplaceable, Alias> replacer =
                    (AliasTemplateReplacer<IAliasReplaceable, Alias>) replacers.get(alias.getClass());
            if (replacer != null) {
                replacer.replace(replaceable, alias);
            }
        }
    }
}
