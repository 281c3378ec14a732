// Stand-in for the maker's policy runtime: the convertor of custom failure message ("customFailureMessages") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing;

import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;

public class FaultElementOMElementConvertor implements OMElementConvertor {
}
