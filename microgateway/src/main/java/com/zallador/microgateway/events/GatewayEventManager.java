/*
 * Posts an API gateway Event to the gateway's REST events resource. The event is first turned into
 * JSON with Jackson. The gateway URL and credentials are then read from the global Microgateway
 * configuration, and the JSON is sent with HttpClientUtils.executePost. When no gateway URL is
 * configured, the event is still serialized but nothing is sent and no error is raised.
 */
package com.zallador.microgateway.events;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.apigateway.api.model.Event;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.common.IGatewayEventManager;

public class GatewayEventManager implements IGatewayEventManager {

    /**
     * Last path segment of the endpoint that sendToGateway builds.
     */
    public static final String RESOURCE = "events";

    public GatewayEventManager() {
    }

    @Override
    public void sendToGateway(Event event) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String json;
        try {
            json = mapper.writeValueAsString(event);
        } catch (JsonProcessingException jsonProcessingException) {
            // Only the localized message goes into the unchecked exception; the original exception
            // is not attached as the cause.
            throw new MicrogatewayRuntimeException(jsonProcessingException.getLocalizedMessage());
        }

        // Configuration is looked up on every call rather than kept in a field, so a changed
        // gateway URL or user applies to the next event.
        final IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
        if (Strings.isNonEmpty(configuration.getGatewayURL())) {
            // For a configured base URL X, the post goes to X/rest/apigateway/events.
            final String url = configuration.getGatewayURL() + "/rest/apigateway" + "/" + RESOURCE;
            HttpClientUtils.executePost(url, json, configuration.getGatewayUser(), configuration.getGatewayPassword());
        }
    }
}
