// Stand-in for the maker's gateway API model: the overview of the assets a Microgateway serves.
package com.zallador.apigateway.api.model.microgateway;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The asset overview (apis, applications, policies, aliases, auth servers) read from its JSON. Any
 * top-level property is kept; equality and hash code follow the content, so equal overviews hash
 * alike.
 */
public class MicroGatewayAssets {

    @JsonAnySetter
    private final Map<String, Object> content = new LinkedHashMap<>();

    @Override
    public boolean equals(Object other) {
        return other instanceof MicroGatewayAssets && content.equals(((MicroGatewayAssets) other).content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }
}
