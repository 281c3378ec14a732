// Stand-in for the maker's mediation library: the XML factory for the routing rule mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory.routing;

import com.zallador.pg.mediators.factory.PassThroughMediatorFactory;

/**
 * Registered with the mediator provider for the &lt;routingRule&gt; element.
 */
public class RuleMediatorFactory extends PassThroughMediatorFactory {

    public RuleMediatorFactory() {
        super("routingRule");
    }
}
