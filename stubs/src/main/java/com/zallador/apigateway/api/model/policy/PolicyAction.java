// Stand-in for the maker's gateway API model: a policy action (one configured policy step).
package com.zallador.apigateway.api.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A policy action: its template key (for example "straightThroughRouting"), parameters, the policy
 * it belongs to and the stage it runs in. Names and descriptions are maps from language tag to text.
 * JSON:
 * <pre>
 * {"id": "...", "names": {"en": "..."}, "descriptions": {"en": "..."}, "templateKey": "...",
 *  "parameters": [...], "parentPolicyId": "...", "stageKey": "..."}
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyAction extends NamedPolicyObject {

    private String templateKey;

    private List<PolicyActionParameter> parameters = new ArrayList<>();

    private String parentPolicyId;

    private String stageKey;

    /**
     * The name for the locale (full tag, then language), else the first name, else null.
     */
    public String getName(Locale locale) {
        return localized(getNames(), locale);
    }

    public String getTemplateKey() {
        return templateKey;
    }

    public void setTemplateKey(String templateKey) {
        this.templateKey = templateKey;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<PolicyActionParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<PolicyActionParameter> parameters) {
        this.parameters = parameters == null ? new ArrayList<>() : parameters;
    }

    public String getParentPolicyId() {
        return parentPolicyId;
    }

    public void setParentPolicyId(String parentPolicyId) {
        this.parentPolicyId = parentPolicyId;
    }

    public String getStageKey() {
        return stageKey;
    }

    public void setStageKey(String stageKey) {
        this.stageKey = stageKey;
    }
}
