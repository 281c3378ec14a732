// Stand-in for the maker's gateway API model: the kinds of stored gateway objects.
package com.zallador.apigateway.api.model;

/**
 * Kinds of gateway entities, used to pick the manager that looks an id up and the reverse maps
 * kept for an entity kind.
 */
public enum GatewayEntityType {
    ALIAS,
    APIS,
    APPLICATIONS,
    OAUTH2SCOPE,
    GATEWAY_SCOPE,
    STRATEGY
}
