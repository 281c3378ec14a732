// Stand-in for the maker's policy runtime: the registry of policy delegators by name.
package com.zallador.apigateway.runtime.provider.policy.factory;

import com.zallador.pg.policy.IPolicyDelegatorFactory;

import java.util.HashMap;
import java.util.Map;

public class PolicyDelegatorProvider {

    private Map<String, IPolicyDelegatorFactory> delegators = new HashMap<>();

    /**
     * Keeps the given map itself, keyed by delegator name (e.g. "synapse").
     */
    public void setDelegators(Map<String, IPolicyDelegatorFactory> delegators) {
        this.delegators = delegators;
    }

    /**
     * Returns null for an unknown name.
     */
    public IPolicyDelegatorFactory getDelegator(String name) {
        return delegators == null || name == null ? null : delegators.get(name);
    }
}
