// Stand-in for the maker's alias runtime: endpoint alias replacement in context-based routing actions.
package com.zallador.apigateway.core.alias.policyaction.replacers;

import com.zallador.apigateway.core.alias.policyaction.PolicyActionEndpointAliasReplacer;

/**
 * Registered for the "contextBasedRouting" policy action.
 */
public class ContextBasedRoutingEndpointAliasReplacer extends PolicyActionEndpointAliasReplacer {
}
