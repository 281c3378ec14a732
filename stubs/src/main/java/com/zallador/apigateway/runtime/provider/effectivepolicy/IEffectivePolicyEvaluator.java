// Stand-in for the maker's policy runtime: evaluates the effective form of a runtime policy action on a holder.
package com.zallador.apigateway.runtime.provider.effectivepolicy;

public interface IEffectivePolicyEvaluator {
}
