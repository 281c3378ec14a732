// Stand-in for the maker's policy runtime: the convertor of service performance monitoring ("monitorServicePerformance") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class MonitorServicePerformanceConvertor implements OMElementConvertor {
}
