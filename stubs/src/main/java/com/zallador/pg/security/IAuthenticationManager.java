// Stand-in for the maker's gateway runtime: the authentication contract the gateway implements for its policies.
package com.zallador.pg.security;

import org.apache.synapse.MessageContext;

/**
 * Authenticates the users named in requests.
 */
public interface IAuthenticationManager {

    boolean isUserAuthenticated(MessageContext messageContext, String username, char[] password);

    boolean isUserAuthenticated(MessageContext messageContext, String username, char[] password, String domain);

    String getCertificate(String authServerAlias, String issuer, String jwksUri, String kid);

    boolean isJaasEnabled();
}
