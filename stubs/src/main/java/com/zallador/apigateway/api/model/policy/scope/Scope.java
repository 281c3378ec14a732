// Stand-in for the maker's gateway API model: the scope of a global policy.
package com.zallador.apigateway.api.model.policy.scope;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The conditions an API must meet for a global policy to apply to it.
 * JSON: {@code {"scopeConditions": [...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Scope {

    private List<ScopeCondition> scopeConditions;

    /**
     * The conditions as read; null when none were given.
     */
    public List<ScopeCondition> getScopeConditions() {
        return scopeConditions;
    }

    public void setScopeConditions(List<ScopeCondition> scopeConditions) {
        this.scopeConditions = scopeConditions;
    }
}
