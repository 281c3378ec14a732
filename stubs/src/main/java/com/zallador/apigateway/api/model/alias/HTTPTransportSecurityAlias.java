// Stand-in for the maker's gateway API model: an alias that holds transport security settings for outbound HTTP.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Alias of type httpTransportSecurityAlias, with the common alias properties (id, name, description, type).
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = HTTPTransportSecurityAlias.class)
public class HTTPTransportSecurityAlias extends Alias {

    public HTTPTransportSecurityAlias() {
        super(AliasType.httpTransportSecurityAlias);
    }
}
