// Stand-in for the maker's gateway runtime: the message context view that knows the invoked service.
package com.zallador.pg.context;

import org.apache.synapse.MessageContext;

public interface GatewayMessageContext extends MessageContext {

    /**
     * "name:version" of the service the request was dispatched to.
     */
    String getServiceNameWithVersion();
}
