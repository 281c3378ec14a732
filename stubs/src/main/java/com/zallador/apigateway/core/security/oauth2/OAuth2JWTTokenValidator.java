// Stand-in for the maker's security runtime: the validator of OAuth2 access tokens that are JWTs.
package com.zallador.apigateway.core.security.oauth2;

/**
 * Handed to the supplier context as the OAuth2 JWT validator. Token validation is an engine
 * feature that the project only registers, so the stand-in carries no validation logic.
 */
public class OAuth2JWTTokenValidator {
}
