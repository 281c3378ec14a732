// Stand-in for the maker's alias support: the store of deployed aliases.
package com.zallador.pg.alias;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;

import java.util.Collection;
import java.util.List;

public interface IAliasManager {

    void createAlias(Alias alias);

    Alias getAlias(String aliasName);

    Collection<Alias> getAliases();

    List<Alias> getAliasByType(AliasType type);
}
