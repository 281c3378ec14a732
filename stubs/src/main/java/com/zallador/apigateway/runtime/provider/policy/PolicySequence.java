// Stand-in for the maker's policy runtime: a sequence of mediators run in order (implements IPolicySequence).
package com.zallador.apigateway.runtime.provider.policy;

import com.zallador.pg.policy.IPolicySequence;

import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An unmodifiable list of mediators. An empty sequence mediates successfully.
 */
public class PolicySequence implements IPolicySequence {

    private final List<Mediator> mediators;

    public PolicySequence(List<Mediator> mediators) {
        this.mediators = Collections.unmodifiableList(new ArrayList<>(mediators));
    }

    @Override
    public boolean mediate(MessageContext messageContext) {
        for (Mediator mediator : mediators) {
            if (!mediator.mediate(messageContext)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<Mediator> getAsSynapseMediators() {
        return mediators;
    }
}
