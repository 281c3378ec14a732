// Stand-in for the maker's gateway API model: the HTTP methods a REST request can use.
package com.zallador.apigateway.api.model.rest;

/**
 * HTTP methods; CUSTOM stands for any method not listed.
 */
public enum MethodType {
    GET,
    POST,
    PUT,
    PATCH,
    HEAD,
    DELETE,
    OPTIONS,
    TRACE,
    CUSTOM
}
