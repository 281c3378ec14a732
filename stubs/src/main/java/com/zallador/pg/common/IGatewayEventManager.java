// Stand-in for the maker's analytics runtime: the sender of events to the managing gateway.
package com.zallador.pg.common;

import com.zallador.apigateway.api.model.Event;

public interface IGatewayEventManager {

    void sendToGateway(Event event) throws Exception;
}
