// Stand-in for the maker's mediation library: builds the mediator for one policy action straight from the action.
package com.zallador.pg.mediators.factory;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import org.apache.synapse.Mediator;

/**
 * Turns a policy action into the mediator that carries it out. Registered per template key with
 * the synapse delegator.
 */
public interface PolicyActionMediatorFactory {

    Mediator createMediator(PolicyAction action);
}
