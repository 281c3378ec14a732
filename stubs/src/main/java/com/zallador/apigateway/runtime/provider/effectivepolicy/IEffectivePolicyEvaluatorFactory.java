// Stand-in for the maker's policy runtime: creates effective policy evaluators.
package com.zallador.apigateway.runtime.provider.effectivepolicy;

import com.zallador.apigateway.runtime.provider.policy.RuntimePolicyAction;
import com.zallador.pg.policy.IPolicyHolder;

public interface IEffectivePolicyEvaluatorFactory {

    IEffectivePolicyEvaluator getEffectivePolicyEvalautor(RuntimePolicyAction policy, IPolicyHolder holder, String stageSequenceKey);
}
