// Stand-in for the maker's alias runtime: endpoint alias replacement in straight-through routing actions.
package com.zallador.apigateway.core.alias.policyaction.replacers;

import com.zallador.apigateway.core.alias.policyaction.PolicyActionEndpointAliasReplacer;

/**
 * Registered for the "straightThroughRouting" policy action.
 */
public class StraightThroughRoutingEndpointAliasReplacer extends PolicyActionEndpointAliasReplacer {
}
