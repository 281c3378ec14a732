// Stand-in for the maker's policy runtime: the convertor of SLA monitoring ("monitorSLA") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class MonitorSLAConvertor implements OMElementConvertor {
}
