// Stand-in for the maker's error-processing library: hands a configured fault mediator to the transport-specific runner.
package com.zallador.pg.mediators.errorprocessing;

import com.zallador.pg.mediators.PGDynamicFaultMediatorBase;

import org.apache.synapse.MessageContext;

public interface IErrorProcessingDelegator {

    boolean delegate(MessageContext messageContext, PGDynamicFaultMediatorBase baseFaultMediator);
}
