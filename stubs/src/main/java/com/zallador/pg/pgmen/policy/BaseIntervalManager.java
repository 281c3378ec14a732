// Stand-in for the maker's analytics runtime: the manager that flushes invoke events on an interval.
package com.zallador.pg.pgmen.policy;

/**
 * Keeps the flush settings it is given; the interval engine that would act on them is not
 * rebuilt.
 */
public class BaseIntervalManager {

    private int sieFlushInterval;
    private int sieFlushThreshold;

    public BaseIntervalManager() {
    }

    /** Sets the flush interval of collected invoke events. */
    public void setSieFlushInterval(int sieFlushInterval) {
        this.sieFlushInterval = sieFlushInterval;
    }

    /** Sets the number of collected invoke events that forces a flush. */
    public void setSieFlushThreshold(int sieFlushThreshold) {
        this.sieFlushThreshold = sieFlushThreshold;
    }

    /** Completes the set-up; no interval task is started. */
    public void init() {
        // nothing to start
    }

    @Override
    public String toString() {
        return "BaseIntervalManager[sieFlushInterval=" + sieFlushInterval + ", sieFlushThreshold="
                + sieFlushThreshold + "]";
    }
}
