// Stand-in for the maker's gateway API model: one condition of a global policy scope.
package com.zallador.apigateway.api.model.policy.scope;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A scope condition (for example a filter on HTTP methods). Its properties are read but not kept,
 * as nothing evaluates them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScopeCondition {
}
