// Stand-in for the maker's security runtime: the factory bean of authentication-mode handlers.
package com.zallador.pg.authmode.handlers.factory;

/**
 * Registered as a bean only; the gateway runtime asks nothing of it here.
 */
public class BaseAuthenticationModeHandlerFactory {
}
