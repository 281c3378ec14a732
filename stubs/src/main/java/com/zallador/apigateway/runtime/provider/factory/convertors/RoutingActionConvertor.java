// Stand-in for the maker's policy runtime: the convertor of straight-through routing ("straightThroughRouting") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.synapse.config.xml.XMLConfigConstants;

/**
 * Converts the action into {@code <send><endpoint><address uri="endpointUri"/></endpoint></send>}.
 */
public class RoutingActionConvertor implements OMElementConvertor {

    @Override
    public OMElement convert(PolicyAction policyAction) {
        String uri = null;
        for (PolicyActionParameter parameter : policyAction.getParameters()) {
            if ("endpointUri".equals(parameter.getTemplateKey()) && !parameter.getValues().isEmpty()) {
                uri = parameter.getValues().get(0);
            }
        }
        if (uri == null) {
            return null;
        }
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMNamespace synapse = factory.createOMNamespace(XMLConfigConstants.SYNAPSE_NAMESPACE, "");
        OMElement send = factory.createOMElement("send", synapse);
        OMElement endpoint = factory.createOMElement("endpoint", synapse, send);
        factory.createOMElement("address", synapse, endpoint).addAttribute("uri", uri, null);
        return send;
    }
}
