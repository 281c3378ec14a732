// Stand-in for the maker's gateway API model: an API asset as read from an archive.
package com.zallador.apigateway.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * An API with its id, name, version, definition and the ids of the policies attached to it.
 * JSON: {@code {"id": "...", "apiName": "...", "apiVersion": "1.0", "apiDefinition": {"type": "rest"},
 * "policies": ["<policy id>", ...]}}. The API type is the definition's type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayAPI {

    private String id;

    private String apiName;

    private String apiVersion;

    private API apiDefinition;

    private List<String> policies = new ArrayList<>();

    private boolean takeResourcePathAsName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public API getApiDefinition() {
        return apiDefinition;
    }

    public void setApiDefinition(API apiDefinition) {
        this.apiDefinition = apiDefinition;
    }

    /**
     * The type of the API definition, or null without a definition.
     */
    @JsonIgnore
    public String getType() {
        return apiDefinition == null ? null : apiDefinition.getType();
    }

    /**
     * True when the API definition's type is "rest".
     */
    @JsonIgnore
    public boolean isRestAPI() {
        return "rest".equals(getType());
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<String> getPolicies() {
        return policies;
    }

    public void setPolicies(List<String> policies) {
        this.policies = policies == null ? new ArrayList<>() : policies;
    }

    /**
     * Whether the API is deployed under its resource path instead of its name.
     */
    public boolean isTakeResourcePathAsName() {
        return takeResourcePathAsName;
    }

    public void setTakeResourcePathAsName(boolean takeResourcePathAsName) {
        this.takeResourcePathAsName = takeResourcePathAsName;
    }
}
