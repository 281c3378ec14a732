// Stand-in for the maker's analytics runtime: the common base of the analytics engine's thread pools.
package com.zallador.pg.pgmen.readers;

/**
 * Keeps the settings it is given; the worker threads are not rebuilt, so init starts nothing.
 */
public abstract class BaseDCPool {

    private int minThreads;
    private int maxThreads;
    private boolean forcefulShutdown;
    private String poolName;

    public void setMinThreads(int minThreads) {
        this.minThreads = minThreads;
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /** Sets whether shutdown interrupts running work instead of waiting for it. */
    public void setForcefulShutdown(boolean forcefulShutdown) {
        this.forcefulShutdown = forcefulShutdown;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    /** Completes the set-up; no threads are started. */
    public void init() {
        // nothing to start
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[poolName=" + poolName + ", minThreads=" + minThreads
                + ", maxThreads=" + maxThreads + ", forcefulShutdown=" + forcefulShutdown + moreSettings() + "]";
    }

    /** Further settings of a subclass for {@link #toString()}, each led by ", ". */
    protected String moreSettings() {
        return "";
    }
}
