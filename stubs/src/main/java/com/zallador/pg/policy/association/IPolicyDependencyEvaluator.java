// Stand-in for the maker's policy runtime: checks the conditions between the policy actions of one API.
package com.zallador.pg.policy.association;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.pg.exceptions.EffectivePolicyException;

import java.util.List;

public interface IPolicyDependencyEvaluator {

    void validateConditions(List<PolicyAction> policyActions) throws EffectivePolicyException;
}
