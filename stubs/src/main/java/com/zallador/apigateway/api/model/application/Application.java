// Stand-in for the maker's gateway API model: a consumer application with its credentials.
package com.zallador.apigateway.api.model.application;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.apigateway.api.model.GatewayEntity;
import com.zallador.apigateway.api.model.PassmanSecret;

import java.util.Set;

/**
 * An application. JSON:
 * <pre>
 * {"applicationID": "...", "name": "...", "description": "...", "lastUpdated": 1700000000000,
 *  "authStrategyIds": ["..."], "apiKeyMask": {"handle": "..."},
 *  "accessTokens": {"apiAccessKey": {"apiAccessKey": {"handle": "..."}}}}
 * </pre>
 * The entity id is the application id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Application implements GatewayEntity {

    private String applicationID;

    private String name;

    private String description;

    private long lastUpdated;

    private Set<String> authStrategyIds;

    private PassmanSecret apiKeyMask;

    private AccessTokens accessTokens;

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    @JsonIgnore
    @Override
    public String getEntityId() {
        return applicationID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Ids of the authentication strategies of the application; null when none are given.
     */
    public Set<String> getAuthStrategyIds() {
        return authStrategyIds;
    }

    public void setAuthStrategyIds(Set<String> authStrategyIds) {
        this.authStrategyIds = authStrategyIds;
    }

    /**
     * The API key as a password-manager handle.
     */
    @JsonProperty("apiKeyMask")
    public PassmanSecret getAPIKeyMask() {
        return apiKeyMask;
    }

    @JsonProperty("apiKeyMask")
    public void setAPIKeyMask(PassmanSecret apiKeyMask) {
        this.apiKeyMask = apiKeyMask;
    }

    public AccessTokens getAccessTokens() {
        return accessTokens;
    }

    public void setAccessTokens(AccessTokens accessTokens) {
        this.accessTokens = accessTokens;
    }

    /**
     * The application's access credentials.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AccessTokens {

        private ApiAccessKey apiAccessKey;

        public ApiAccessKey getApiAccessKey() {
            return apiAccessKey;
        }

        public void setApiAccessKey(ApiAccessKey apiAccessKey) {
            this.apiAccessKey = apiAccessKey;
        }
    }

    /**
     * The API key credential: holds the key as a secret.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApiAccessKey {

        private PassmanSecret apiAccessKey;

        public PassmanSecret getApiAccessKey() {
            return apiAccessKey;
        }

        public void setApiAccessKey(PassmanSecret apiAccessKey) {
            this.apiAccessKey = apiAccessKey;
        }
    }
}
