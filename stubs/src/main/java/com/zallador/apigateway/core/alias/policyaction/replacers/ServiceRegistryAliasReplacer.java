// Stand-in for the maker's alias runtime: the replacer of service registry alias references in policy actions.
package com.zallador.apigateway.core.alias.policyaction.replacers;

import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;
import com.zallador.apigateway.core.alias.policyaction.PolicyActionWrapper;

/**
 * Registered for service registry aliases.
 */
public class ServiceRegistryAliasReplacer implements AliasTemplateReplacer<PolicyActionWrapper, ServiceRegistryModel> {
}
