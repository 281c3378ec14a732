// Stand-in for the maker's gateway API model: a policy (a set of policy actions per stage).
package com.zallador.apigateway.api.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.apigateway.api.model.PolicyEnforcements;
import com.zallador.apigateway.api.model.policy.scope.Scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
public class Policy {

    private String id;

    private Map<String, String> names = new LinkedHashMap<>();

    @JsonProperty("descriptions")
    private Map<String, String> descriptions = new LinkedHashMap<>();

    private boolean global;

    private boolean active;

    private List<String> policyActions = new ArrayList<>();

    private List<PolicyEnforcements> policyEnforcements = new ArrayList<>();

    private Scope scope;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null: missing names read as an empty map.
     */
    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names == null ? new LinkedHashMap<>() : names;
    }

    /**
     * The description for the locale (full tag, then language), else the first one, else null.
     */
    public String getDescription(Locale locale) {
        return localized(descriptions, locale);
    }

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

    private static String localized(Map<String, String> texts, Locale locale) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        if (locale != null) {
            String text = texts.get(locale.toLanguageTag());
            if (text == null) {
                text = texts.get(locale.getLanguage());
            }
            if (text != null) {
                return text;
            }
        }
        return texts.values().iterator().next();
    }
}
