// Stand-in for the maker's gateway API model: one gateway endpoint of an API as reported to clients.
package com.zallador.apigateway.api.model;

/**
 * A gateway endpoint entry of an API.
 */
public class APIResponseGatewayEndpoint {
}
