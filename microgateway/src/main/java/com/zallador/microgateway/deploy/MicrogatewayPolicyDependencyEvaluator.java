/*
 * Accepts any list of policy actions: validateConditions returns without checking anything or
 * throwing, so no combination of policies is rejected here.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.exceptions.EffectivePolicyException;
import com.zallador.pg.policy.association.IPolicyDependencyEvaluator;

import java.util.List;

public class MicrogatewayPolicyDependencyEvaluator implements IPolicyDependencyEvaluator {

    public void validateConditions(List<PolicyAction> policyActions) throws EffectivePolicyException {
        /* no condition validation is performed */
    }
}
