// Stand-in for the maker's gateway API model: the definition part of an API asset.
package com.zallador.apigateway.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The API definition inside a {@link GatewayAPI}; its type ("rest", "soap", ...) selects the policy
 * handler. JSON: {@code {"type": "rest"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class API {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
