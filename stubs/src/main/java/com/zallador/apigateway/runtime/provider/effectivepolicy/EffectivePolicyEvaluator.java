// Stand-in for the maker's policy runtime: the effective policy evaluator of one runtime policy action.
package com.zallador.apigateway.runtime.provider.effectivepolicy;

import com.zallador.apigateway.runtime.provider.policy.RuntimePolicyAction;
import com.zallador.pg.policy.IPolicyHolder;

/**
 * Holds the runtime policy action, the holder it is enforced on and the stage sequence key.
 */
public class EffectivePolicyEvaluator implements IEffectivePolicyEvaluator {

    private final RuntimePolicyAction policy;
    private final IPolicyHolder holder;
    private final String stageSequenceKey;

    public EffectivePolicyEvaluator(RuntimePolicyAction policy, IPolicyHolder holder, String stageSequenceKey) {
        this.policy = policy;
        this.holder = holder;
        this.stageSequenceKey = stageSequenceKey;
    }
}
