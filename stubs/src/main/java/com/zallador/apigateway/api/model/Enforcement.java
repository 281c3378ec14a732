// Stand-in for the maker's gateway API model: one enforcement entry of a policy stage.
package com.zallador.apigateway.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Names the policy action enforced in a stage. JSON: {@code {"enforcementObjectId": "<policy action id>"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Enforcement {

    private String enforcementObjectId;

    public String getEnforcementObjectId() {
        return enforcementObjectId;
    }

    public void setEnforcementObjectId(String enforcementObjectId) {
        this.enforcementObjectId = enforcementObjectId;
    }
}
