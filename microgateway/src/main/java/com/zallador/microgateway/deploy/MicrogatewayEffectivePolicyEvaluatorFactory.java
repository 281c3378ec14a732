/*
 * Builds a new EffectivePolicyEvaluator on every call and passes the runtime policy action, its
 * holder and the stage sequence key straight to it. Nothing is cached, so each caller gets its own
 * evaluator.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.runtime.provider.effectivepolicy.EffectivePolicyEvaluator;
import com.zallador.apigateway.runtime.provider.effectivepolicy.IEffectivePolicyEvaluator;
import com.zallador.apigateway.runtime.provider.effectivepolicy.IEffectivePolicyEvaluatorFactory;
import com.zallador.apigateway.runtime.provider.policy.RuntimePolicyAction;
import com.zallador.pg.policy.IPolicyHolder;

/**
 * Base implementation
 */
public class MicrogatewayEffectivePolicyEvaluatorFactory implements IEffectivePolicyEvaluatorFactory {

	public MicrogatewayEffectivePolicyEvaluatorFactory() {
	}

	public IEffectivePolicyEvaluator getEffectivePolicyEvalautor(RuntimePolicyAction policy, IPolicyHolder holder, String stageSequenceKey) {
		
		return new EffectivePolicyEvaluator(policy, holder, stageSequenceKey);
	}
}
