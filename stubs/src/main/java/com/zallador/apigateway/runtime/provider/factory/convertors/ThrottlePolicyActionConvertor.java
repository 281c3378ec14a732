// Stand-in for the maker's policy runtime: the convertor of traffic throttling ("throttle") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class ThrottlePolicyActionConvertor implements OMElementConvertor {
}
