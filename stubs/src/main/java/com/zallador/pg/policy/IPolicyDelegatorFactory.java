// Stand-in for the maker's policy runtime: a delegator that turns a policy action into mediation steps.
package com.zallador.pg.policy;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import org.apache.synapse.Mediator;

import java.util.List;

public interface IPolicyDelegatorFactory {

    /**
     * The mediators that enforce the policy action; empty when this delegator builds none for it.
     */
    List<Mediator> createMediators(PolicyAction policyAction);
}
