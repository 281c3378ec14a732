// Stand-in for the maker's alias runtime: the replacer of transformation alias references in policy actions.
package com.zallador.apigateway.core.alias.policyaction;

import com.zallador.apigateway.api.model.alias.TransformationAlias;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;

/**
 * Registered for transformation aliases.
 */
public class TransformationAliasReplacer implements AliasTemplateReplacer<PolicyActionWrapper, TransformationAlias> {
}
