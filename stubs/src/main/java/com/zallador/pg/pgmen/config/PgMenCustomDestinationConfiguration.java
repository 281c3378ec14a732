// Stand-in for the maker's analytics runtime: singleton holding the analytics configuration for custom destinations.
package com.zallador.pg.pgmen.config;

/**
 * Singleton bean; the project only hands it out through the bean provider.
 */
public final class PgMenCustomDestinationConfiguration {

    private static final PgMenCustomDestinationConfiguration INSTANCE = new PgMenCustomDestinationConfiguration();

    private PgMenCustomDestinationConfiguration() {
    }

    public static PgMenCustomDestinationConfiguration inst() {
        return INSTANCE;
    }
}
