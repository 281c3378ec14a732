// Stand-in for the maker's mediation library: the mediator factory for the entry protocol policy action.
package com.zallador.pg.mediators.factory;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * The mediator refuses with 403 a call whose protocol (the "protocol" property: http or https)
 * is not among the values of the action's "protocol" parameter; without values every call passes.
 */
public class EntryProtocolPolicyFactory implements PolicyActionMediatorFactory {

    @Override
    public Mediator createMediator(PolicyAction action) {
        List<String> protocols = new ArrayList<>();
        for (PolicyActionParameter parameter : action.getParameters()) {
            if ("protocol".equals(parameter.getTemplateKey()) && parameter.getValues() != null) {
                protocols.addAll(parameter.getValues());
            }
        }
        return new AbstractMediator() {
            @Override
            public boolean mediate(MessageContext synCtx) {
                if (protocols.isEmpty() || protocols.contains(synCtx.getProperty("protocol"))) {
                    return true;
                }
                throw PolicyRefusal.refuse(synCtx, 403, "0205.0002", protocols);
            }
        };
    }
}
