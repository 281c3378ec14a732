// Stand-in for the maker's mediation library: the XML factory for the XSLT list transformation mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;xsltList&gt; element.
 */
public class XSLTListMediatorFactory extends PassThroughMediatorFactory {

    public XSLTListMediatorFactory() {
        super("xsltList");
    }
}
