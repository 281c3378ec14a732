// Stand-in for the maker's mediation library: the mediator factory for the data masking policy action; the feature itself is not rebuilt.
package com.zallador.pg.mediators;

import com.zallador.pg.mediators.factory.PassThroughActionMediatorFactory;

public class DataMaskingMediatorFactory extends PassThroughActionMediatorFactory {
}
