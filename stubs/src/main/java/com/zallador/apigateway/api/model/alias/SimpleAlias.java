// Stand-in for the maker's gateway API model: an alias that names a plain value.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Alias of type simple. JSON: {@code {"type": "simple", "name": "...", "value": "..."}}.
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = SimpleAlias.class)
public class SimpleAlias extends Alias {

    private String value;

    public SimpleAlias() {
        super(AliasType.simple);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
