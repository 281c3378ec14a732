// Stand-in for the maker's gateway API model: one parameter of a policy action.
package com.zallador.apigateway.api.model.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter: its template key, its values and nested parameters.
 * JSON: {@code {"templateKey": "endpointUri", "values": ["http://..."], "parameters": [...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyActionParameter {

    private String templateKey;

    private List<String> values = new ArrayList<>();

    private List<PolicyActionParameter> parameters = new ArrayList<>();

    public String getTemplateKey() {
        return templateKey;
    }

    public void setTemplateKey(String templateKey) {
        this.templateKey = templateKey;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values == null ? new ArrayList<>() : values;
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
}
