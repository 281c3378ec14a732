// Stand-in for the maker's security runtime: the validator of JWTs signed with a key pair (RS algorithms).
package com.zallador.apigateway.core.security.jwt;

/**
 * Handed to the supplier context as the RS JWT validator. Token validation is an engine feature
 * that the project only registers, so the stand-in carries no validation logic.
 */
public class JWTRSTokenValidator {
}
