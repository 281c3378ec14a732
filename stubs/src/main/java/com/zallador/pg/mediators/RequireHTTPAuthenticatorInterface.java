// Stand-in for the maker's mediation library: the authenticator that demands HTTP credentials from a client.
package com.zallador.pg.mediators;

public interface RequireHTTPAuthenticatorInterface {
}
