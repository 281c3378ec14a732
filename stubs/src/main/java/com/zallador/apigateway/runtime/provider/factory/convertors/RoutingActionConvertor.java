// Stand-in for the maker's policy runtime: the convertor of straight-through routing ("straightThroughRouting") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class RoutingActionConvertor implements OMElementConvertor {
}
