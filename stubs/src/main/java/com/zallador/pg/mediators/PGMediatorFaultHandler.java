// Stand-in for the maker's mediation library: the fault handler that runs an API's fault sequence.
package com.zallador.pg.mediators;

import org.apache.synapse.FaultHandler;
import org.apache.synapse.MessageContext;
import org.apache.synapse.SynapseConstants;
import org.apache.synapse.mediators.base.SequenceMediator;

public class PGMediatorFaultHandler extends FaultHandler {

    private final SequenceMediator faultSequence;

    public PGMediatorFaultHandler(SequenceMediator faultSequence) {
        this.faultSequence = faultSequence;
    }

    /**
     * The inherited handler takes the first line of the exception message and so fails on an
     * exception without a message. For such an exception the error properties are recorded here,
     * with no message, before the inherited handler runs.
     */
    @Override
    public void handleFault(MessageContext synCtx, Exception e) {
        if (e != null && e.getMessage() == null && synCtx.getProperty(SynapseConstants.ERROR_CODE) == null) {
            synCtx.setProperty(SynapseConstants.ERROR_CODE, SynapseConstants.DEFAULT_ERROR);
            synCtx.setProperty(SynapseConstants.ERROR_DETAIL, getStackTrace(e));
            synCtx.setProperty(SynapseConstants.ERROR_EXCEPTION, e);
        }
        super.handleFault(synCtx, e);
    }

    @Override
    public void onFault(MessageContext synCtx) {
        faultSequence.mediate(synCtx);
    }
}
