// Stand-in for the maker's mediation library: the hook that applies CORS handling to a message.
package com.zallador.pg.mediators;

import org.apache.synapse.MessageContext;

public interface ICORSHandler {

    void handleCORS(MessageContext messageContext);
}
