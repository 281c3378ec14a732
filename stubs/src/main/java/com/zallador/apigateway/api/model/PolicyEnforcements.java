// Stand-in for the maker's gateway API model: the enforcements of a policy in one stage.
package com.zallador.apigateway.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage key with the enforcements (policy actions) that run in that stage.
 * JSON: {@code {"stageKey": "routing", "enforcements": [{"enforcementObjectId": "..."}]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyEnforcements {

    private String stageKey;

    private List<Enforcement> enforcements = new ArrayList<>();

    public String getStageKey() {
        return stageKey;
    }

    public void setStageKey(String stageKey) {
        this.stageKey = stageKey;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<Enforcement> getEnforcements() {
        return enforcements;
    }

    public void setEnforcements(List<Enforcement> enforcements) {
        this.enforcements = enforcements == null ? new ArrayList<>() : enforcements;
    }
}
