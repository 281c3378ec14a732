// Stand-in for the maker's analytics runtime: singleton holding the analytics engine's general configuration.
package com.zallador.pg.pgmen.config;

/**
 * Singleton bean; the project only hands it out through the bean provider.
 */
public final class PgMenConfiguration {

    private static final PgMenConfiguration INSTANCE = new PgMenConfiguration();

    private PgMenConfiguration() {
    }

    public static PgMenConfiguration inst() {
        return INSTANCE;
    }
}
