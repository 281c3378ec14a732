// Stand-in for the maker's analytics runtime: a thread pool that processes a data collection work queue.
package com.zallador.pg.pgmen.readers;

import com.zallador.pg.pgmen.processors.DCProcessor;

/**
 * Keeps the settings it is given; the worker threads are not rebuilt, so init starts nothing.
 */
public class DCPool {

    private DCWorkQueue<? extends DCProcessor> workQueue;
    private int minThreads;
    private int maxThreads;
    private boolean forcefulShutdown;
    private String poolName;

    public DCPool() {
    }

    public void setWorkQueue(DCWorkQueue<? extends DCProcessor> workQueue) {
        this.workQueue = workQueue;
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
        return "DCPool[poolName=" + poolName + ", minThreads=" + minThreads + ", maxThreads=" + maxThreads
                + ", forcefulShutdown=" + forcefulShutdown + ", workQueue=" + workQueue + "]";
    }
}
