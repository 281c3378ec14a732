// Stand-in for the maker's mediation library: the XML factory for the XSLT transformation mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

/**
 * Registered with the mediator provider for the &lt;xsltRuntime&gt; element.
 */
public class XSLTMediatorRuntimeFactory extends PassThroughMediatorFactory {

    public XSLTMediatorRuntimeFactory() {
        super("xsltRuntime");
    }
}
