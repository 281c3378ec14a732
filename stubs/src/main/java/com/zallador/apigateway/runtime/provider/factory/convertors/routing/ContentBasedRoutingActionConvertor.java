// Stand-in for the maker's policy runtime: the convertor of content-based routing ("contentBasedRouting") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors.routing;

import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;

public class ContentBasedRoutingActionConvertor implements OMElementConvertor {
}
