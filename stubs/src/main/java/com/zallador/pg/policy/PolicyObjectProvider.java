// Stand-in for the maker's policy runtime: access to the imported policies and policy actions.
package com.zallador.pg.policy;

import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;

public interface PolicyObjectProvider {

    /**
     * Returns null for an unknown id.
     */
    Policy getPolicyFromCache(String policyId);

    /**
     * Returns null for an unknown id.
     */
    PolicyAction getPolicyActionFromCache(String policyActionId);
}
