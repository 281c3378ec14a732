// Stand-in for the maker's mediation library: the provider of the XML mediator factories handed to the synapse delegator.
package com.zallador.pg.mediators.factory;

import javax.xml.namespace.QName;

import org.apache.synapse.config.xml.MediatorFactory;

/**
 * Supplies the mediator factories that turn converted policy XML into mediators.
 */
public interface IMediatorProvider {

    /**
     * The factory of the given XML element, or null.
     */
    MediatorFactory getMediatorFactory(QName tag);
}
