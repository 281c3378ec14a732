// Stand-in for the maker's security runtime: the validator of opaque OAuth2 access tokens.
package com.zallador.apigateway.core.security.oauth2;

/**
 * Handed to the supplier context as the opaque OAuth2 token validator. Token validation is an
 * engine feature that the project only registers, so the stand-in carries no validation logic.
 */
public class OAuth2TokenValidator {
}
