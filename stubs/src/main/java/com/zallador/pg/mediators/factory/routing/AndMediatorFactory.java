// Stand-in for the maker's mediation library: the XML factory for the AND routing condition mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory.routing;

import com.zallador.pg.mediators.factory.PassThroughMediatorFactory;

/**
 * Registered with the mediator provider for the &lt;and&gt; element.
 */
public class AndMediatorFactory extends PassThroughMediatorFactory {

    public AndMediatorFactory() {
        super("and");
    }
}
