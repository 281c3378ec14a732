// Stand-in for the maker's analytics runtime: sender of analytics events to the gateway.
package com.zallador.pg.pgmen.events.gateway;

/**
 * Sending is done by the project's "gatewayEventManager" bean; this sender only has to be set up.
 */
public class BaseGatewayEventSender {

    public BaseGatewayEventSender() {
    }

    /** Completes the set-up; the sender holds no resources. */
    public void init() {
        // nothing to set up
    }
}
