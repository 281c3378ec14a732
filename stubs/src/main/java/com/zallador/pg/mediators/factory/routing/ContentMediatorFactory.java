// Stand-in for the maker's mediation library: the XML factory for the content-based routing mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory.routing;

import com.zallador.pg.mediators.factory.PassThroughMediatorFactory;

/**
 * Registered with the mediator provider for the &lt;contentRouting&gt; element.
 */
public class ContentMediatorFactory extends PassThroughMediatorFactory {

    public ContentMediatorFactory() {
        super("contentRouting");
    }
}
