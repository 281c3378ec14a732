// Stand-in for the maker's mediation library: the mediator factory for the custom destination policy action; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

public class CustomDestinationMediatorFactory extends PassThroughActionMediatorFactory {
}
