// Stand-in for the maker's mediation library: runs a dynamic fault mediator for an HTTP message.
package com.zallador.pg.mediators;

import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.AbstractMediator;

public class PGDynamicFaultMediatorHttp extends AbstractMediator {

    private final PGDynamicFaultMediatorBase faultMediator;

    public PGDynamicFaultMediatorHttp(PGDynamicFaultMediatorBase faultMediator) {
        this.faultMediator = faultMediator;
    }

    /**
     * Runs the wrapped fault mediator; with none, the message passes unchanged.
     */
    @Override
    public boolean mediate(MessageContext synCtx) {
        return faultMediator == null || faultMediator.mediate(synCtx);
    }
}
