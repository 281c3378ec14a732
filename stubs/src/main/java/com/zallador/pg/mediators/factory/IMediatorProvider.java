// Stand-in for the maker's mediation library: the provider of the XML mediator factories handed to the synapse delegator.
package com.zallador.pg.mediators.factory;

/**
 * Supplies the mediator factories that turn converted policy XML into mediators.
 */
public interface IMediatorProvider {
}
