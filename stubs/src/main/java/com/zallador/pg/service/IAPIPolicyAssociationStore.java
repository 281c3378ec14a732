// Stand-in for the maker's policy runtime: the store of the policy actions associated with each API.
package com.zallador.pg.service;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.scope.ScopeResourceIndex;

import java.util.List;
import java.util.Map;

public interface IAPIPolicyAssociationStore {

    /**
     * Never null; empty when the API has no scopes.
     */
    List<ScopeResourceIndex> getScopesForAPI(String apiId);

    /**
     * The API's associated policy actions grouped by policy id, or null when nothing was
     * associated with the API.
     */
    Map<String, List<PolicyAction>> getTreeForAPI(String apiId);

    /**
     * Replaces the association of the API.
     */
    void setTreeForAPI(String apiId, Map<String, List<PolicyAction>> tree);
}
