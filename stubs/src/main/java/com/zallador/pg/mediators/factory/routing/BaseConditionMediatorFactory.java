// Stand-in for the maker's mediation library: the XML factory for the routing condition mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory.routing;

import com.zallador.pg.mediators.factory.PassThroughMediatorFactory;

/**
 * Registered with the mediator provider for the &lt;condition&gt; element.
 */
public class BaseConditionMediatorFactory extends PassThroughMediatorFactory {

    public BaseConditionMediatorFactory() {
        super("condition");
    }
}
