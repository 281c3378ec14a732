// Stand-in for the maker's analytics runtime: singleton holding the analytics configuration for the search-index destination.
package com.zallador.pg.pgmen.config;

/**
 * Singleton bean; the project only hands it out through the bean provider.
 */
public final class PgMenESConfiguration {

    private static final PgMenESConfiguration INSTANCE = new PgMenESConfiguration();

    private PgMenESConfiguration() {
    }

    public static PgMenESConfiguration inst() {
        return INSTANCE;
    }
}
