// Stand-in for the maker's gateway API model: a policy action (one configured policy step).
package com.zallador.apigateway.api.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
public class PolicyAction {

    private String id;

    private Map<String, String> names = new LinkedHashMap<>();

    @JsonProperty("descriptions")
    private Map<String, String> descriptions = new LinkedHashMap<>();

    private String templateKey;

    private List<PolicyActionParameter> parameters = new ArrayList<>();

    private String parentPolicyId;

    private String stageKey;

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
     * The name for the locale (full tag, then language), else the first name, else null.
     */
    public String getName(Locale locale) {
        return localized(names, locale);
    }

    /**
     * The description for the locale (full tag, then language), else the first one, else null.
     */
    public String getDescription(Locale locale) {
        return localized(descriptions, locale);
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
