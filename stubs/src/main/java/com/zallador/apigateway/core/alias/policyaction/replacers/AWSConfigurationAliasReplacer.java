// Stand-in for the maker's alias runtime: the replacer of cloud configuration alias references in policy actions.
package com.zallador.apigateway.core.alias.policyaction.replacers;

import com.zallador.apigateway.api.model.alias.AWSConfigurationAlias;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;
import com.zallador.apigateway.core.alias.policyaction.PolicyActionWrapper;

/**
 * Registered for cloud configuration aliases.
 */
public class AWSConfigurationAliasReplacer implements AliasTemplateReplacer<PolicyActionWrapper, AWSConfigurationAlias> {
}
