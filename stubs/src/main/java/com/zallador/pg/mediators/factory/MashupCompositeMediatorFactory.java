// Stand-in for the maker's mediation library: the mediator factory for the mashup composition policy action; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

import com.zallador.apigateway.api.model.policy.PolicyAction;

import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * The mediator it builds lets the message pass unchanged.
 */
public class MashupCompositeMediatorFactory implements PolicyActionMediatorFactory {

    @Override
    public Mediator createMediator(PolicyAction action) {
        return new AbstractMediator() {
            @Override
            public boolean mediate(MessageContext synCtx) {
                return true;
            }
        };
    }
}
