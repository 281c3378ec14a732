// Stand-in for the maker's analytics runtime: the shared cache manager bean of the analytics engine.
package com.zallador.pg.pgmen.cache;

/**
 * The shared cache store of the engine is not rebuilt: the project's caches hold their data in
 * their own maps, so there is nothing to set up.
 */
public class BaseCacheManager {

    public BaseCacheManager() {
    }

    /** Prepares the manager; no shared store exists, so this does nothing. */
    public void init() {
        // nothing to set up
    }
}
