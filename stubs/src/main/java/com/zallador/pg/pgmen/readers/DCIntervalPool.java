// Stand-in for the maker's analytics runtime: the thread pool that runs the interval tasks of the analytics engine.
package com.zallador.pg.pgmen.readers;

/**
 * Keeps the settings it is given; the worker threads are not rebuilt, so init starts nothing.
 */
public class DCIntervalPool {

    private int minThreads;
    private int maxThreads;
    private boolean forcefulShutdown;
    private String poolName;

    public DCIntervalPool() {
    }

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
        return "DCIntervalPool[poolName=" + poolName + ", minThreads=" + minThreads + ", maxThreads="
                + maxThreads + ", forcefulShutdown=" + forcefulShutdown + "]";
    }
}
