package com.zallador.microgateway.server.http;

import com.zallador.pg.transports.APIGatewayTransport;
import com.zallador.pg.transports.ITransportManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for the outbound transports
 * 
 * 
 */
public class MicrogatewayTransportManager implements ITransportManager {

    private Map<String, APIGatewayTransport> transportMap = new HashMap<String, APIGatewayTransport>();

    public MicrogatewayTransportManager() {
        // One shared instance serves both schemes, so HttpCaller must not hold per-request state.
        HttpCaller httpCaller = new HttpCaller(); // currently, Microgateway has only one (Http and Https) for outbound communication
        transportMap.put("http", httpCaller);
        transportMap.put("https", httpCaller);
    }

    /* (non-Javadoc)
     * @see com.zallador.pg.transports.ITransportManager#getTransportMap()
     */
    public Map<String, APIGatewayTransport> getTransportMap() {
        return transportMap;
    }

    /* (non-Javadoc)
     * @see com.zallador.pg.transports.ITransportManager#getTransport(java.lang.String)
     */
    public APIGatewayTransport getTransport( String transportProtocol ) {
        // Returns null for any scheme other than "http" or "https"; lookup is case-sensitive.
        return transportMap.get( transportProtocol );
    }
}
