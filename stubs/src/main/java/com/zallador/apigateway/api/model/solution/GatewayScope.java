// Stand-in for the maker's gateway API model: a gateway scope (a group of API resources mapped to auth scopes).
package com.zallador.apigateway.api.model.solution;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallador.apigateway.api.model.GatewayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A gateway scope with the authorization-server scopes it requires.
 * JSON: {@code {"entityId": "...", "requiredAuthScopes": [{"authServerAlias": "...", "scopeName": "..."}]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayScope implements GatewayEntity {

    private String entityId;

    private List<AuthServerScope> requiredAuthScopes = new ArrayList<>();

    @Override
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<AuthServerScope> getRequiredAuthScopes() {
        return requiredAuthScopes;
    }

    public void setRequiredAuthScopes(List<AuthServerScope> requiredAuthScopes) {
        this.requiredAuthScopes = requiredAuthScopes == null ? new ArrayList<>() : requiredAuthScopes;
    }

    /**
     * A scope of an authorization server, named by the server's alias.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AuthServerScope {

        private String authServerAlias;

        private String scopeName;

        public String getAuthServerAlias() {
            return authServerAlias;
        }

        public void setAuthServerAlias(String authServerAlias) {
            this.authServerAlias = authServerAlias;
        }

        public String getScopeName() {
            return scopeName;
        }

        public void setScopeName(String scopeName) {
            this.scopeName = scopeName;
        }
    }
}
