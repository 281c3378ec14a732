// Stand-in for the maker's transport layer: the outbound transports by URL scheme.
package com.zallador.pg.transports;

import java.util.Map;

public interface ITransportManager {

    Map<String, APIGatewayTransport> getTransportMap();

    APIGatewayTransport getTransport(String transportProtocol);
}
