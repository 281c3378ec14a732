// Stand-in for the maker's mediation library: the XML factory for the policy enforcement mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;enforcePolicy&gt; element.
 */
public class BaseEnforcePolicyMediatorFactory extends PassThroughMediatorFactory {

    public BaseEnforcePolicyMediatorFactory() {
        super("enforcePolicy");
    }
}
