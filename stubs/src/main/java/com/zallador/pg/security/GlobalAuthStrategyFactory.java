// Stand-in for the maker's gateway runtime: the gateway-wide factory of authentication strategies.
package com.zallador.pg.security;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.config.ConfigProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Set on {@link com.zallador.pg.security.strategy.AuthStrategyFactory} at start-up and initialized
 * with the supplier context once aliases and stores are loaded. Knows the authorization servers
 * that strategies can use: the aliases of type authServerAlias.
 */
public class GlobalAuthStrategyFactory {

    private static volatile DefaultSupplierContext supplierContext;

    public static void initialize(DefaultSupplierContext context) {
        supplierContext = context;
    }

    /** The authServerAlias aliases held by the "aliasManager" bean; empty when there is none. */
    public static Collection<Alias> getAuthserverAliases() {
        Object bean = ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
        if (!(bean instanceof IAliasManager)) {
            return Collections.emptyList();
        }
        Collection<? extends Alias> aliases = ((IAliasManager) bean).getAliasByType(AliasType.authServerAlias);
        return aliases == null ? Collections.emptyList() : new ArrayList<>(aliases);
    }
}
