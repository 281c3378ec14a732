// Stand-in for the maker's transport layer: data handed to a transport that receives messages.
package com.zallador.pg.transports;

public interface APIGatewayReceiveData {
}
