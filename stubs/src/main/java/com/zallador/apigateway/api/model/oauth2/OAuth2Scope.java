// Stand-in for the maker's gateway API model: an OAuth2 scope derived from a gateway scope mapping.
package com.zallador.apigateway.api.model.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallador.apigateway.api.model.GatewayEntity;

/**
 * An OAuth2 scope, stored by its entity id. JSON: {@code {"entityId": "..."}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuth2Scope implements GatewayEntity {

    private String entityId;

    @Override
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
