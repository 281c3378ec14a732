// Stand-in for the maker's mediation library: the XML factory for the custom fault response mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;pgFault&gt; element.
 */
public class PgFaultMediatorFactory extends PassThroughMediatorFactory {

    public PgFaultMediatorFactory() {
        super("pgFault");
    }
}
