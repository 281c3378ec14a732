// Stand-in for the maker's policy runtime: an ordered sequence of mediation steps of a deployed API.
package com.zallador.pg.policy;

import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;

import java.util.List;

public interface IPolicySequence {

    /**
     * Runs the mediators in order; false as soon as one of them returns false.
     */
    boolean mediate(MessageContext messageContext);

    List<Mediator> getAsSynapseMediators();
}
