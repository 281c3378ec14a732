// Stand-in for the maker's alias runtime: the replacer of transport security alias references in policy actions.
package com.zallador.apigateway.core.alias.policyaction;

import com.zallador.apigateway.api.model.alias.HTTPTransportSecurityAlias;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;

/**
 * Registered for HTTP transport security aliases.
 */
public class HTTPTransportSecurityAliasReplacer
        implements AliasTemplateReplacer<PolicyActionWrapper, HTTPTransportSecurityAlias> {
}
