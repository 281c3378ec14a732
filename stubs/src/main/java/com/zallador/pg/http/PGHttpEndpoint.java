// Stand-in for the maker's routing runtime: sends a request to an endpoint over the transport of its URL scheme.
package com.zallador.pg.http;

import com.zallador.pg.config.endpoints.address.BaseEndpoint;
import com.zallador.pg.transports.APIGatewayTransport;
import com.zallador.pg.transports.ITransportManager;

import java.util.Locale;

import org.apache.synapse.MessageContext;
import org.apache.synapse.SynapseException;

public class PGHttpEndpoint {

    private ITransportManager transportManager;

    public void setTransportManager(ITransportManager transportManager) {
        this.transportManager = transportManager;
    }

    /**
     * Picks the transport by the scheme of the endpoint address ("http", "https") and sends.
     */
    public boolean send(MessageContext context, BaseEndpoint endpoint) {
        String address = endpoint.getEndpoint(context);
        int colon = address == null ? -1 : address.indexOf(':');
        if (colon <= 0) {
            throw new SynapseException("No scheme in endpoint address: " + address);
        }
        String scheme = address.substring(0, colon).toLowerCase(Locale.ROOT);
        APIGatewayTransport transport = transportManager == null ? null : transportManager.getTransport(scheme);
        if (transport == null) {
            throw new SynapseException("No transport for scheme: " + scheme);
        }
        return transport.send(context, endpoint);
    }
}
