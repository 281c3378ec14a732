// Stand-in for the maker's policy runtime: the convertor of conditional error processing ("conditionalErrorProcessing") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing;

import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;

public class ConditionalErrorProcessingOMElementConvertor implements OMElementConvertor {
}
