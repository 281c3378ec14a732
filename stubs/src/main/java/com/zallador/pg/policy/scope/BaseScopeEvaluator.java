// Stand-in for the maker's policy runtime: evaluates the scope of a global policy against an API.
package com.zallador.pg.policy.scope;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.scope.Scope;
import com.zallador.pg.api.IAPIManager;
import com.zallador.pg.policy.scope.filter.AttributeVerifier;
import com.zallador.pg.policy.scope.filter.ServiceTypeVerifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the collaborators of the scope evaluation and a cache of the global policies it was given.
 * Scope conditions are not evaluated by this stand-in.
 */
public class BaseScopeEvaluator {

    private IAPIManager apiManager;
    private ServiceTypeVerifier serviceTypeVerifier;
    private AttributeVerifier attributeVerifier;
    private final Map<String, Policy> cachedPolicies = new ConcurrentHashMap<>();

    public void setApiManager(IAPIManager apiManager) {
        this.apiManager = apiManager;
    }

    public void setServiceTypeVerifier(ServiceTypeVerifier serviceTypeVerifier) {
        this.serviceTypeVerifier = serviceTypeVerifier;
    }

    public void setAttributeVerifier(AttributeVerifier attributeVerifier) {
        this.attributeVerifier = attributeVerifier;
    }

    /**
     * Condition evaluation is part of the maker's policy engine and not done here, so no API
     * satisfies a scope.
     */
    public boolean isAPISatisfyScope(Scope scope, GatewayAPI gatewayAPI) {
        return false;
    }

    /**
     * Caches the policy by id; a policy with the same id replaces the earlier one.
     */
    public void addToCache(Policy policy) {
        if (policy != null && policy.getId() != null) {
            cachedPolicies.put(policy.getId(), policy);
        }
    }
}
