// Stand-in for the maker's policy runtime: the convertor of XSLT and payload transformation actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class XSLTTransformationPolicyActionConvertor implements OMElementConvertor {
}
