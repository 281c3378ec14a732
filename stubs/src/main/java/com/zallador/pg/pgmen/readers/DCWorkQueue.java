// Stand-in for the maker's analytics runtime: the bounded work queue of a data collection pool.
package com.zallador.pg.pgmen.readers;

import com.zallador.pg.pgmen.processors.DCProcessor;

/**
 * The pools that would drain it are not rebuilt, so nothing is queued.
 */
public class DCWorkQueue<T extends DCProcessor> {

    public DCWorkQueue() {
    }

    /** The maximum number of queued work items. */
    public void setQueueCapacity(int queueCapacity) {
    }
}
