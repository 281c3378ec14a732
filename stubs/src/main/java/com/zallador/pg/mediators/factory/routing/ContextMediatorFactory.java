// Stand-in for the maker's mediation library: the XML factory for the context-based routing mediator; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory.routing;

import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;
import org.apache.synapse.config.xml.MediatorFactory;
import org.apache.synapse.config.xml.XMLConfigConstants;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * Registered with the mediator provider for the &lt;contextRouting&gt; element. The mediator it builds lets
 * the message pass unchanged.
 */
public class ContextMediatorFactory implements MediatorFactory {

    private static final QName TAG = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, "contextRouting");

    @Override
    public Mediator createMediator(OMElement elem, Properties properties) {
        return new AbstractMediator() {
            @Override
            public boolean mediate(MessageContext synCtx) {
                return true;
            }
        };
    }

    @Override
    public QName getTagQName() {
        return TAG;
    }
}
