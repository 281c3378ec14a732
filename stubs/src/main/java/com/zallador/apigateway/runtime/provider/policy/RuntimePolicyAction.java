// Stand-in for the maker's policy runtime: a policy action with the mediators built for it.
package com.zallador.apigateway.runtime.provider.policy;

import org.apache.synapse.Mediator;

import java.util.List;

public class RuntimePolicyAction {

    private final List<Mediator> mediators;

    public RuntimePolicyAction(List<Mediator> mediators) {
        this.mediators = mediators;
    }

    /**
     * Never null; empty when the action needs no mediator.
     */
    public List<Mediator> getMediators() {
        return mediators;
    }
}
