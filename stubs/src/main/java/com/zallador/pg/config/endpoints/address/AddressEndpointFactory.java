// Stand-in for the maker's routing runtime: builds an address endpoint from its XML definition.
package com.zallador.pg.config.endpoints.address;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.synapse.config.xml.XMLConfigConstants;

/**
 * Reads {@code <endpoint><address uri="..."><timeout><duration>ms</duration></timeout></address></endpoint>}.
 * The one duration bounds both connecting and reading.
 */
public class AddressEndpointFactory {

    private static final QName ADDRESS = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, "address");
    private static final QName TIMEOUT = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, "timeout");
    private static final QName DURATION = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, "duration");
    private static final QName URI = new QName("uri");

    /**
     * The endpoint, or null when the element holds no address.
     */
    public BaseEndpoint createEndpoint(OMElement endpointElement) {
        OMElement address = endpointElement.getFirstChildWithName(ADDRESS);
        if (address == null || address.getAttributeValue(URI) == null) {
            return null;
        }
        long timeout = 0;
        OMElement timeoutElement = address.getFirstChildWithName(TIMEOUT);
        OMElement duration = timeoutElement == null ? null : timeoutElement.getFirstChildWithName(DURATION);
        if (duration != null && duration.getText() != null) {
            timeout = Long.parseLong(duration.getText().trim());
        }
        return new BaseEndpoint(address.getAttributeValue(URI).trim(), timeout, timeout);
    }
}
