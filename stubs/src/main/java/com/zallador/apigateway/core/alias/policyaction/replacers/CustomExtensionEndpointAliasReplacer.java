// Stand-in for the maker's alias runtime: the replacer of endpoint alias references in custom extension policy actions.
package com.zallador.apigateway.core.alias.policyaction.replacers;

import com.zallador.apigateway.core.alias.policyaction.PolicyActionEndpointAliasReplacer;

/**
 * Registered for the "customPolicy" policy action.
 */
public class CustomExtensionEndpointAliasReplacer extends PolicyActionEndpointAliasReplacer {
}
