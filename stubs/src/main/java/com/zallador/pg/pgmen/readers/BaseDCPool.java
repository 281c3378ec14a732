// Stand-in for the maker's analytics runtime: the common base of the analytics engine's thread pools.
package com.zallador.pg.pgmen.readers;

/**
 * The worker threads are not rebuilt, so the settings are not used and init starts nothing.
 */
public abstract class BaseDCPool {

    public void setMinThreads(int minThreads) {
    }

    public void setMaxThreads(int maxThreads) {
    }

    /** Whether shutdown interrupts running work instead of waiting for it. */
    public void setForcefulShutdown(boolean forcefulShutdown) {
    }

    public void setPoolName(String poolName) {
    }

    /** Completes the set-up; no threads are started. */
    public void init() {
        // nothing to start
    }
}
