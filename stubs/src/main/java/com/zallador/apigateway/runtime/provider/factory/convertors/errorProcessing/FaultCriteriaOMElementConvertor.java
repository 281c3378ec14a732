// Stand-in for the maker's policy runtime: the convertor of fault criteria ("faultCriteria") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing;

import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;

public class FaultCriteriaOMElementConvertor implements OMElementConvertor {
}
