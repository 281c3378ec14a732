// Stand-in for the maker's policy enforcement library: the evaluator of policy condition expressions.
package com.zallador.pg.mediators.enforce;

public class BaseExpressionEvaluator {
}
