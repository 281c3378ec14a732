// Stand-in for the maker's transport layer: an outbound transport that calls a backend endpoint.
package com.zallador.pg.transports;

import com.zallador.pg.config.endpoints.address.BaseEndpoint;

import org.apache.synapse.MessageContext;

public interface APIGatewayTransport {

    /**
     * Sends the context's request to the endpoint and stores the reply in the context.
     */
    boolean send(MessageContext context, BaseEndpoint endpoint);

    boolean receive(APIGatewayReceiveData data);

    boolean shldRegisterToAxis2();
}
