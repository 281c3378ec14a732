// Stand-in for the maker's mediation library: the XML factory for the performance monitoring mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;monitorPerformance&gt; element.
 */
public class BasePgMenMonitorPolicyMediatorFactory extends PassThroughMediatorFactory {

    public BasePgMenMonitorPolicyMediatorFactory() {
        super("monitorPerformance");
    }
}
