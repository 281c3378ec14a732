// Stand-in for the maker's mediation library: the common base of the policy action mediator factories whose features are not rebuilt.
package com.zallador.pg.mediators.factory;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import org.apache.synapse.Mediator;

/**
 * The mediator it builds lets the message pass unchanged.
 */
public abstract class PassThroughActionMediatorFactory implements PolicyActionMediatorFactory {

    @Override
    public Mediator createMediator(PolicyAction action) {
        return new PassThroughMediator();
    }
}
