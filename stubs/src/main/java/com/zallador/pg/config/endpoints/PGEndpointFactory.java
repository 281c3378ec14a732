// Stand-in for the maker's routing runtime: builds endpoints from XML through the registered endpoint factories.
package com.zallador.pg.config.endpoints;

import com.zallador.pg.config.endpoints.address.AddressEndpointFactory;
import com.zallador.pg.config.endpoints.address.BaseEndpoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.om.OMElement;

public class PGEndpointFactory {

    private final List<AddressEndpointFactory> factories;

    public PGEndpointFactory(List<AddressEndpointFactory> factories) {
        this.factories = new ArrayList<>(factories);
    }

    /**
     * The endpoint of the first factory that understands the element, or null.
     */
    public BaseEndpoint createEndpoint(OMElement endpointElement) {
        for (AddressEndpointFactory factory : factories) {
            BaseEndpoint endpoint = factory.createEndpoint(endpointElement);
            if (endpoint != null) {
                return endpoint;
            }
        }
        return null;
    }
}
