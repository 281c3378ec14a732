// Stand-in for the maker's policy runtime: creates the runtime form of imported policies and policy actions.
package com.zallador.pg.policy;

import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;

public interface IRuntimePolicyManager {

    void createRuntimePolicy(Policy policy);

    /**
     * Creating an action again under the same id replaces the earlier runtime action.
     */
    void createRuntimePolicyAction(PolicyAction policyAction);
}
