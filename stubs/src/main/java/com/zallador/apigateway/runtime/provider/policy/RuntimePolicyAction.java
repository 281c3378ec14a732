// Stand-in for the maker's policy runtime: a policy action with the mediators built for it.
package com.zallador.apigateway.runtime.provider.policy;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import org.apache.synapse.Mediator;

import java.util.List;

/**
 * The policy action is held by reference, so a stage key set on it after creation is seen here.
 */
public class RuntimePolicyAction {

    private final PolicyAction policyAction;
    private final List<Mediator> mediators;

    public RuntimePolicyAction(PolicyAction policyAction, List<Mediator> mediators) {
        this.policyAction = policyAction;
        this.mediators = mediators;
    }

    public PolicyAction getPolicyAction() {
        return policyAction;
    }

    /**
     * Never null; empty when the action needs no mediator.
     */
    public List<Mediator> getMediators() {
        return mediators;
    }
}
