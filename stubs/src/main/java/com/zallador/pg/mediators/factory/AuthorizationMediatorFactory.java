// Stand-in for the maker's mediation library: the XML factory for the user authorization mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;authorizeUser&gt; element.
 */
public class AuthorizationMediatorFactory extends PassThroughMediatorFactory {

    public AuthorizationMediatorFactory() {
        super("authorizeUser");
    }
}
