// Stand-in for the maker's policy runtime: evaluates the scope of a global policy against an API.
package com.zallador.pg.policy.scope;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.scope.Scope;
import com.zallador.pg.api.IAPIManager;
import com.zallador.pg.policy.scope.filter.AttributeVerifier;
import com.zallador.pg.policy.scope.filter.ServiceTypeVerifier;

/**
 * Scope conditions are not evaluated by this stand-in, so its collaborators are not used.
 */
public class BaseScopeEvaluator {

    public void setApiManager(IAPIManager apiManager) {
    }

    public void setServiceTypeVerifier(ServiceTypeVerifier serviceTypeVerifier) {
    }

    public void setAttributeVerifier(AttributeVerifier attributeVerifier) {
    }

    /**
     * Condition evaluation is part of the maker's policy engine and not done here, so no API
     * satisfies a scope.
     */
    public boolean isAPISatisfyScope(Scope scope, GatewayAPI gatewayAPI) {
        return false;
    }

    /**
     * Nothing is evaluated later, so nothing is cached.
     */
    public void addToCache(Policy policy) {
    }
}
