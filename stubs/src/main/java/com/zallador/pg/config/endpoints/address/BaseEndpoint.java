// Stand-in for the maker's routing runtime: a backend address with its timeouts, used as the routing fault handler.
package com.zallador.pg.config.endpoints.address;

import org.apache.synapse.FaultHandler;
import org.apache.synapse.MessageContext;

/**
 * A backend endpoint. The address may hold placeholders such as ${sys:resource_path}, which the
 * transport resolves per request. A timeout of 0 or less means the transport's default.
 */
public class BaseEndpoint extends FaultHandler {

    private final String address;
    private final long connectTimeoutDuration;
    private final long readTimeoutDuration;

    public BaseEndpoint(String address, long connectTimeoutDuration, long readTimeoutDuration) {
        this.address = address;
        this.connectTimeoutDuration = connectTimeoutDuration;
        this.readTimeoutDuration = readTimeoutDuration;
    }

    /**
     * The endpoint address for this request, placeholders not yet resolved.
     */
    public String getEndpoint(MessageContext context) {
        return address;
    }

    public long getConnectTimeoutDuration() {
        return connectTimeoutDuration;
    }

    public long getReadTimeoutDuration() {
        return readTimeoutDuration;
    }

    /**
     * The transport sets the failure status itself, so a fault at the endpoint adds nothing.
     */
    @Override
    public void onFault(MessageContext context) {
        // nothing to add
    }

    @Override
    public String toString() {
        return address;
    }
}
