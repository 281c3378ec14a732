// Stand-in for the maker's policy runtime: the delegator that builds mediators for policy actions.
package com.zallador.apigateway.runtime.provider.policy.factory;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertorManager;
import com.zallador.pg.mediators.factory.IMediatorProvider;
import com.zallador.pg.mediators.factory.PolicyActionMediatorFactory;
import com.zallador.pg.policy.IPolicyDelegatorFactory;

import org.apache.synapse.Mediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the mediator of an action from the policy action mediator factory registered for its
 * template key. Actions handled through a convertor and a mediator factory need the maker's XML
 * conversion, which this stand-in does not do; they get no mediator.
 */
public class SynapseDelegatorCreator implements IPolicyDelegatorFactory {

    private Map<String, PolicyActionMediatorFactory> policyActionFactories = new HashMap<>();
    private OMElementConvertorManager omelementConvertorManager;
    private IMediatorProvider mediatorProvider;

    public void setPolicyActionFactories(Map<String, PolicyActionMediatorFactory> policyActionFactories) {
        this.policyActionFactories = policyActionFactories;
    }

    public void setOmelementConvertorManager(OMElementConvertorManager omelementConvertorManager) {
        this.omelementConvertorManager = omelementConvertorManager;
    }

    public void setMediatorProvider(IMediatorProvider mediatorProvider) {
        this.mediatorProvider = mediatorProvider;
    }

    @Override
    public List<Mediator> createMediators(PolicyAction policyAction) {
        List<Mediator> mediators = new ArrayList<>();
        PolicyActionMediatorFactory factory = policyActionFactories == null ? null
                : policyActionFactories.get(policyAction.getTemplateKey());
        if (factory != null) {
            Mediator mediator = factory.createMediator(policyAction);
            if (mediator != null) {
                mediators.add(mediator);
            }
        }
        return mediators;
    }
}
