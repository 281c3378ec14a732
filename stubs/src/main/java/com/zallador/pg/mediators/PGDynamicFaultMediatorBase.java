// Stand-in for the maker's mediation library: the fault mediator configured by the error-processing policies.
package com.zallador.pg.mediators;

import org.apache.synapse.mediators.AbstractMediator;

/**
 * A fault mediator whose response is decided at run time; handed to the error-processing delegator.
 */
public abstract class PGDynamicFaultMediatorBase extends AbstractMediator {
}
