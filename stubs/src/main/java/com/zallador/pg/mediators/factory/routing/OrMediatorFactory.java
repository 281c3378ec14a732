// Stand-in for the maker's mediation library: the XML factory for the OR routing condition mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory.routing;

import com.zallador.pg.mediators.factory.PassThroughMediatorFactory;

/**
 * Registered with the mediator provider for the &lt;or&gt; element.
 */
public class OrMediatorFactory extends PassThroughMediatorFactory {

    public OrMediatorFactory() {
        super("or");
    }
}
