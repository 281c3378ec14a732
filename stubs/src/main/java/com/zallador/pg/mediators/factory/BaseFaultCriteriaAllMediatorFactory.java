// Stand-in for the maker's mediation library: the XML factory for the fault criteria mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;faultCriteriaAll&gt; element.
 */
public class BaseFaultCriteriaAllMediatorFactory extends PassThroughMediatorFactory {

    public BaseFaultCriteriaAllMediatorFactory() {
        super("faultCriteriaAll");
    }
}
