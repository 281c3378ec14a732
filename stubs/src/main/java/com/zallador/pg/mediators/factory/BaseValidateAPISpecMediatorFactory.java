// Stand-in for the maker's mediation library: the XML factory for the API specification validation mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;validateAPISpec&gt; element.
 */
public class BaseValidateAPISpecMediatorFactory extends PassThroughMediatorFactory {

    public BaseValidateAPISpecMediatorFactory() {
        super("validateAPISpec");
    }
}
