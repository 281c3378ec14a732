// Stand-in for the maker's mediation library: the common base of the XML mediator factories whose features are not rebuilt.
package com.zallador.pg.mediators.factory;

import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.synapse.Mediator;
import org.apache.synapse.config.xml.MediatorFactory;
import org.apache.synapse.config.xml.XMLConfigConstants;

/**
 * The XML factory for one element in the Synapse namespace. The mediator it builds lets the
 * message pass unchanged.
 */
public abstract class PassThroughMediatorFactory implements MediatorFactory {

    private final QName tag;

    protected PassThroughMediatorFactory(String tagName) {
        this.tag = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, tagName);
    }

    @Override
    public Mediator createMediator(OMElement elem, Properties properties) {
        return new PassThroughMediator();
    }

    @Override
    public QName getTagQName() {
        return tag;
    }
}
