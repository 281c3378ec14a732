// Stand-in for the maker's policy runtime: the delegator that builds mediators for policy actions.
package com.zallador.apigateway.runtime.provider.policy.factory;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertorManager;
import com.zallador.pg.mediators.factory.IMediatorProvider;
import com.zallador.pg.mediators.factory.PolicyActionMediatorFactory;
import com.zallador.pg.policy.IPolicyDelegatorFactory;

import org.apache.axiom.om.OMElement;
import org.apache.synapse.Mediator;
import org.apache.synapse.config.xml.MediatorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Builds the mediator of an action from the policy action mediator factory registered for its
 * template key or else from the XML that its convertor makes, through the mediator factory of
 * that XML element.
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
        Mediator mediator = null;
        if (factory != null) {
            mediator = factory.createMediator(policyAction);
        } else if (omelementConvertorManager != null && mediatorProvider != null) {
            OMElementConvertor convertor = omelementConvertorManager.getConvertors().get(policyAction.getTemplateKey());
            OMElement xml = convertor == null ? null : convertor.convert(policyAction);
            MediatorFactory xmlFactory = xml == null ? null : mediatorProvider.getMediatorFactory(xml.getQName());
            mediator = xmlFactory == null ? null : xmlFactory.createMediator(xml, new Properties());
        }
        if (mediator != null) {
            mediators.add(mediator);
        }
        return mediators;
    }
}
