// Stand-in for the maker's policy runtime: the convertor of identify-and-access ("evaluatePolicy") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.synapse.config.xml.XMLConfigConstants;

public class IAMPolicyActionConvertor implements OMElementConvertor {

    private static final String IDENTIFICATION_TYPE = "identificationType";

    /**
     * Converts the action into {@code <enforcePolicy>} with one {@code <identificationType>}
     * element per identification type.
     */
    @Override
    public OMElement convert(PolicyAction policyAction) {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMNamespace synapse = factory.createOMNamespace(XMLConfigConstants.SYNAPSE_NAMESPACE, "");
        OMElement enforce = factory.createOMElement("enforcePolicy", synapse);
        for (String type : getIdentificationTypes(policyAction)) {
            factory.createOMElement(IDENTIFICATION_TYPE, synapse, enforce).setText(type);
        }
        return enforce;
    }

    /**
     * The values of every "identificationType" parameter of the action, at any nesting depth, in
     * parameter order; duplicates are kept once.
     */
    public List<String> getIdentificationTypes(PolicyAction policyAction) {
        List<String> types = new ArrayList<>();
        collect(policyAction.getParameters(), types);
        return types;
    }

    private static void collect(List<PolicyActionParameter> parameters, List<String> types) {
        if (parameters == null) {
            return;
        }
        for (PolicyActionParameter parameter : parameters) {
            if (IDENTIFICATION_TYPE.equals(parameter.getTemplateKey()) && parameter.getValues() != null) {
                for (String value : parameter.getValues()) {
                    if (value != null && !types.contains(value)) {
                        types.add(value);
                    }
                }
            }
            collect(parameter.getParameters(), types);
        }
    }
}
