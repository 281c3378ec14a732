// Stand-in for the maker's mediation library: the mediator factory for the CORS policy action; the feature itself is not rebuilt.
package com.zallador.pg.mediators.factory;

public class CORSMediatorFactory extends PassThroughActionMediatorFactory {
}
