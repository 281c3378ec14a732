/*
 * Answers policy-manager queries for the microgateway from two beans, the policy object provider
 * and the policy templates store, and fetches both from ConfigProvider on each call. Policy and
 * policy action lookups read the provider's in-memory maps, so they return only what was added
 * there earlier. The create and activate methods do nothing, and the EG-policy and
 * custom-destination queries return empty lists.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.template.PolicyActionTemplate;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.policy.IPolicyManager;
import com.zallador.pg.policy.IPolicyTemplatesStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MicrogatewayPolicyManager implements IPolicyManager {

	public List<Policy> getAllEGPolicies() {
		return new ArrayList<Policy>();
	}

	public PolicyAction getPolicyAction(String policyActionId) {
		// The provider is looked up again on every call instead of being kept in a field. An id
		// that was never added gives null from its map.
		MicrogatewayPolicyObjectProvider policyObjectProvider = MicrogatewayPolicyObjectProvider.getInstance();
		return policyObjectProvider.getPolicyActionFromCache(policyActionId);
	}

	public Policy getPolicy(String policyId) {
		MicrogatewayPolicyObjectProvider policyObjectProvider = MicrogatewayPolicyObjectProvider.getInstance();
		return policyObjectProvider.getPolicyFromCache(policyId);
	}

	public void createPolicyAction(PolicyAction policyAction) throws Exception {
	}

	public void createPolicy(Policy policy, boolean createEGRule) throws Exception {
	}

	public PolicyActionTemplate getPolicyActionTemplate(String templateKeyFromCurrentEnforcement) {
	    // The bean is fetched by name and cast to IPolicyTemplatesStore without a check. A bean of
	    // another type under this name would throw ClassCastException here.
	    IPolicyTemplatesStore templatesStore = (IPolicyTemplatesStore) ConfigProvider.getInstance().getBeanProvider().getBean("policyTemplatesStore");
		return templatesStore.getPolicyActionTemplateWithKey(templateKeyFromCurrentEnforcement);
	}

    public List<GatewayAPI> getAssociatedAPIsForPolicy(String policyID)  {
		return null;
	}

    public List<PolicyAction> getCustomDestinations() {
        return Collections.emptyList();
    }

    public void activateGlobalPolicy(Policy policy, boolean activate) throws Exception {
	}
}
