// Stand-in for the maker's alias runtime: the replacer of endpoint alias references in policy actions.
package com.zallador.apigateway.core.alias.policyaction;

import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hands an endpoint alias to the replacer of the policy action's name (template key); the
 * subclasses are those per-action replacers, which put the alias's endpoint URI in place of each
 * ${aliasName} in the action's parameter values.
 */
public class PolicyActionEndpointAliasReplacer implements AliasTemplateReplacer<PolicyActionWrapper, EndpointAlias> {

    private Map<String, PolicyActionEndpointAliasReplacer> replacers = Collections.emptyMap();

    public void setReplacers(Map<String, PolicyActionEndpointAliasReplacer> replacers) {
        this.replacers = replacers;
    }

    @Override
    public void replace(PolicyActionWrapper policyAction, EndpointAlias alias) {
        PolicyActionEndpointAliasReplacer replacer = replacers.get(policyAction.getTemplateKey());
        if (replacer != null) {
            replacer.replaceIn(policyAction.getParameters(), "${" + alias.getName() + "}", alias.getEndPointURI());
        }
    }

    private void replaceIn(List<PolicyActionParameter> parameters, String reference, String value) {
        for (PolicyActionParameter parameter : parameters) {
            List<String> values = new ArrayList<>();
            for (String v : parameter.getValues()) {
                values.add(v == null ? null : v.replace(reference, value));
            }
            parameter.setValues(values);
            replaceIn(parameter.getParameters(), reference, value);
        }
    }
}
