// Stand-in for the maker's gateway API model: an event sent to the API Gateway.
package com.zallador.apigateway.api.model;

/**
 * An event for the API Gateway; the gateway event manager sends it as JSON, so implementations are
 * Jackson beans.
 */
public interface Event {
}
