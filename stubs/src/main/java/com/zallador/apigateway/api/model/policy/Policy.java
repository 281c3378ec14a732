// Stand-in for the maker's gateway API model: a policy (a set of policy actions per stage).
package com.zallador.apigateway.api.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallador.apigateway.api.model.PolicyEnforcements;
import com.zallador.apigateway.api.model.policy.scope.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * A policy: the ids of its policy actions, the stage each runs in, and for a global policy its
 * activation and scope. Names and descriptions are maps from language tag to text. JSON:
 * <pre>
 * {"id": "...", "names": {"en": "..."}, "descriptions": {"en": "..."}, "global": false, "active": true,
 *  "policyActions": ["<policy action id>"],
 *  "policyEnforcements": [{"stageKey": "routing", "enforcements": [{"enforcementObjectId": "..."}]}],
 *  "scope": {"scopeConditions": [...]}}
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Policy extends NamedPolicyObject {

    private boolean global;

    private boolean active;

    private List<String> policyActions = new ArrayList<>();

    private List<PolicyEnforcements> policyEnforcements = new ArrayList<>();

    private Scope scope;

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<String> getPolicyActions() {
        return policyActions;
    }

    public void setPolicyActions(List<String> policyActions) {
        this.policyActions = policyActions == null ? new ArrayList<>() : policyActions;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<PolicyEnforcements> getPolicyEnforcements() {
        return policyEnforcements;
    }

    public void setPolicyEnforcements(List<PolicyEnforcements> policyEnforcements) {
        this.policyEnforcements = policyEnforcements == null ? new ArrayList<>() : policyEnforcements;
    }

    /**
     * The scope of a global policy, or null.
     */
    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }
}
