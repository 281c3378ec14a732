// Stand-in for the maker's policy runtime: helpers that apply global policies to API methods.
package com.zallador.pg.policy.scope;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.policy.IPolicyManager;
import com.zallador.pg.scope.APIPolicyIndex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BaseScopeUtils {

    private BaseScopeUtils() {
    }

    /**
     * Adding a global policy depends on the evaluation of its scope, which is part of the maker's
     * policy engine; this stand-in leaves the map unchanged.
     */
    public static void addGlobalPolicyToMethod(Map<String, List<PolicyAction>> methodPolicyActions, String apiId,
            String globalPolicyApiMethodKey, String resource, String method, APIPolicyIndex index,
            IPolicyManager policyManager, Set<String> globalPolicyIds) {
        // left unchanged
    }
}
