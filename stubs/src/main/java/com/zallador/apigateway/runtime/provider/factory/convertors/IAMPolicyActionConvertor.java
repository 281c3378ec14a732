// Stand-in for the maker's policy runtime: the convertor of identify-and-access ("evaluatePolicy") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;

import java.util.ArrayList;
import java.util.List;

public class IAMPolicyActionConvertor implements OMElementConvertor {

    private static final String IDENTIFICATION_TYPE = "identificationType";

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
