// Stand-in for the maker's policy runtime: the store of the policy actions associated with each API.
package com.zallador.apigateway.runtime.provider.policy;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.scope.ScopeResourceIndex;
import com.zallador.pg.service.IAPIPolicyAssociationStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per API id, the associated policy actions grouped by policy id. Scopes are not computed
 * by this stand-in, so every API has an empty scope list.
 */
public class APIPolicyAssociationStore implements IAPIPolicyAssociationStore {

    private final Map<String, Map<String, List<PolicyAction>>> treesByApiId = new ConcurrentHashMap<>();

    @Override
    public List<ScopeResourceIndex> getScopesForAPI(String apiId) {
        return new ArrayList<>();
    }

    @Override
    public Map<String, List<PolicyAction>> getTreeForAPI(String apiId) {
        return apiId == null ? null : treesByApiId.get(apiId);
    }

    /**
     * A null tree removes the API's association.
     */
    @Override
    public void setTreeForAPI(String apiId, Map<String, List<PolicyAction>> tree) {
        if (tree == null) {
            treesByApiId.remove(apiId);
        } else {
            treesByApiId.put(apiId, tree);
        }
    }
}
