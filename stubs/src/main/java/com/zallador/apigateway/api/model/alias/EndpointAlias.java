// Stand-in for the maker's gateway API model: an alias that names a backend endpoint URI.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Alias of type endpoint. JSON: {@code {"type": "endpoint", "name": "...", "endPointURI": "http://..."}}.
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = EndpointAlias.class)
public class EndpointAlias extends Alias {

    private String endPointURI;

    public EndpointAlias() {
        super(AliasType.endpoint);
    }

    public String getEndPointURI() {
        return endPointURI;
    }

    public void setEndPointURI(String endPointURI) {
        this.endPointURI = endPointURI;
    }
}
