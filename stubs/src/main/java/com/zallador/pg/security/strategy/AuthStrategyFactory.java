// Stand-in for the maker's gateway runtime: the entry point through which authentication strategies are created.
package com.zallador.pg.security.strategy;

import com.zallador.pg.security.GlobalAuthStrategyFactory;

/**
 * Holds the gateway-wide strategy factory set at start-up.
 */
public final class AuthStrategyFactory {

    private static volatile GlobalAuthStrategyFactory globalStrategyFactory;

    private AuthStrategyFactory() {
    }

    public static void setGlobalStrategyFactory(GlobalAuthStrategyFactory factory) {
        globalStrategyFactory = factory;
    }
}
