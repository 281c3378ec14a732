// Stand-in for the maker's gateway API model: the kinds of supplier that are not backed by a gateway entity.
package com.zallador.apigateway.api;

/**
 * Keys under which suppliers of non-entity objects (token validators, certificates, token fetchers,
 * consumed APIs) are registered in the {@link DefaultSupplierContext}.
 */
public enum NonGatewayEntitySupplierType {
    JWT_RS_VALIDATOR,
    JWT_HS_VALIDATOR,
    OAUTH2_JWT_VALIDATOR,
    OAUTH2_OPAQUE_VALIDATOR,
    CERTIFICATES,
    ACCESS_TOKEN_REFRESHER,
    ACCESS_TOKEN_FETCHER,
    CONSUMING_APIS
}
