// Stand-in for the maker's gateway API model: the message sequences policy actions are placed in.
package com.zallador.apigateway.api.model.policy.template;

/**
 * The request (in), response (out) and fault sequences; the names are used as map keys.
 */
public enum PolicyActionSequenceType {
    insequence,
    outsequence,
    faultsequence
}
