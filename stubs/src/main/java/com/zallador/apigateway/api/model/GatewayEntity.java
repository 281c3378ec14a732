// Stand-in for the maker's gateway API model: an object the gateway stores and looks up by id.
package com.zallador.apigateway.api.model;

/**
 * A stored gateway object (application, strategy, gateway scope, OAuth2 scope) with its id.
 */
public interface GatewayEntity {

    String getEntityId();
}
