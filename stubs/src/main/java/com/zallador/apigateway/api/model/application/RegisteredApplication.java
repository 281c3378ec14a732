// Stand-in for the maker's gateway API model: the registration of an application with APIs.
package com.zallador.apigateway.api.model.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Which APIs an application is registered for.
 * JSON: {@code {"applicationId": "...", "apiIds": ["..."], "lastUpdated": 1700000000000}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisteredApplication {

    private String applicationId;

    private List<String> apiIds = new ArrayList<>();

    private long lastUpdated;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<String> getApiIds() {
        return apiIds;
    }

    public void setApiIds(List<String> apiIds) {
        this.apiIds = apiIds == null ? new ArrayList<>() : apiIds;
    }

    /**
     * Time of the last change in milliseconds since the epoch.
     */
    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
