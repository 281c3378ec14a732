// Stand-in for the maker's mediation library: holds the XML mediator factories registered by the gateway.
package com.zallador.pg.mediators.factory;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.synapse.config.xml.MediatorFactory;

public class MediatorFactoryManager implements IMediatorProvider {

    private Set<MediatorFactory> factories = new HashSet<>();

    public void setFactories(Set<MediatorFactory> factories) {
        this.factories = factories;
    }

    @Override
    public MediatorFactory getMediatorFactory(QName tag) {
        for (MediatorFactory factory : factories) {
            if (factory.getTagQName().equals(tag)) {
                return factory;
            }
        }
        return null;
    }
}
