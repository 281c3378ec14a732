// Stand-in for the maker's policy runtime: the convertor of context-based routing ("contextBasedRouting") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors.routing;

import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;

public class ContextBasedRoutingActionConvertor implements OMElementConvertor {
}
