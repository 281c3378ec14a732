// Stand-in for the maker's mediation library: the XML factory for the service level monitoring mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;monitorSLA&gt; element.
 */
public class BasePgMenSlaPolicyMediatorFactory extends PassThroughMediatorFactory {

    public BasePgMenSlaPolicyMediatorFactory() {
        super("monitorSLA");
    }
}
