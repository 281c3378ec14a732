// Stand-in for the maker's policy runtime: the convertor of API specification validation ("validateAPISpec") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class ValidateAPISpecPolicyActionConvertor implements OMElementConvertor {
}
