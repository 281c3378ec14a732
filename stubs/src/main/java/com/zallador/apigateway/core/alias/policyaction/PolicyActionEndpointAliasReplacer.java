// Stand-in for the maker's alias runtime: the replacer of endpoint alias references in policy actions.
package com.zallador.apigateway.core.alias.policyaction;

import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the replacers for single policy actions by policy action name (template key); the
 * subclasses are those per-action replacers.
 */
public class PolicyActionEndpointAliasReplacer implements AliasTemplateReplacer<PolicyActionWrapper, EndpointAlias> {

    private Map<String, PolicyActionEndpointAliasReplacer> replacers = Collections.emptyMap();

    public void setReplacers(Map<String, PolicyActionEndpointAliasReplacer> replacers) {
        this.replacers = replacers;
    }
}
