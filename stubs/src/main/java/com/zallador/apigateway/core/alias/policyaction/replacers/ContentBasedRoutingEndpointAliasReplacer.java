// Stand-in for the maker's alias runtime: endpoint alias replacement in content-based routing actions.
package com.zallador.apigateway.core.alias.policyaction.replacers;

import com.zallador.apigateway.core.alias.policyaction.PolicyActionEndpointAliasReplacer;

/**
 * Registered for the "contentBasedRouting" policy action.
 */
public class ContentBasedRoutingEndpointAliasReplacer extends PolicyActionEndpointAliasReplacer {
}
