// Stand-in for the maker's analytics runtime: the manager that flushes invoke events on an interval.
package com.zallador.pg.pgmen.policy;

/**
 * The interval engine that would act on the flush settings is not rebuilt, so they are not used.
 */
public class BaseIntervalManager {

    public BaseIntervalManager() {
    }

    /** The flush interval of collected invoke events. */
    public void setSieFlushInterval(int sieFlushInterval) {
    }

    /** The number of collected invoke events that forces a flush. */
    public void setSieFlushThreshold(int sieFlushThreshold) {
    }

    /** Completes the set-up; no interval task is started. */
    public void init() {
        // nothing to start
    }
}
