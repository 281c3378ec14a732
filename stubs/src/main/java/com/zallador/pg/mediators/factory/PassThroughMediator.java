// Stand-in for the maker's mediation library: the mediator built for the policy features that are not rebuilt.
package com.zallador.pg.mediators.factory;

import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * Lets the message pass unchanged.
 */
final class PassThroughMediator extends AbstractMediator {

    @Override
    public boolean mediate(MessageContext synCtx) {
        return true;
    }
}
