// Stand-in for the maker's policy runtime: the store of policy action templates.
package com.zallador.apigateway.runtime.provider.policy;

import com.zallador.apigateway.api.model.policy.template.PolicyActionTemplate;
import com.zallador.pg.policy.IPolicyTemplatesStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the locations of the template definitions. This stand-in ships no template definitions,
 * so after init() the store is empty and lookups find nothing.
 */
public class PolicyTemplatesStore implements IPolicyTemplatesStore {

    private String policyActionStoreLocation;
    private String policyActionParameterStoreLocation;
    private final Map<String, PolicyActionTemplate> templates = new ConcurrentHashMap<>();

    public void setPolicyActionStoreLocation(String policyActionStoreLocation) {
        this.policyActionStoreLocation = policyActionStoreLocation;
    }

    public void setPolicyActionParameterStoreLocation(String policyActionParameterStoreLocation) {
        this.policyActionParameterStoreLocation = policyActionParameterStoreLocation;
    }

    /**
     * Starts the store empty.
     */
    public void init() {
        templates.clear();
    }

    @Override
    public PolicyActionTemplate getPolicyActionTemplateWithKey(String templateKey) {
        return templateKey == null ? null : templates.get(templateKey);
    }
}
