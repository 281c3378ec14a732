// Stand-in for the maker's policy runtime: the convertor of authorize-user ("authorizeUser") actions.
package com.zallador.apigateway.runtime.provider.factory.convertors;

public class AuthorizeUserPolicyActionConvertor implements OMElementConvertor {
}
