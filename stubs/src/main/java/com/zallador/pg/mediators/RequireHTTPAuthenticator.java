// Stand-in for the maker's mediation library: the default authenticator that demands HTTP credentials.
package com.zallador.pg.mediators;

public class RequireHTTPAuthenticator implements RequireHTTPAuthenticatorInterface {
}
