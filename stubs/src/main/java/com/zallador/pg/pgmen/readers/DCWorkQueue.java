// Stand-in for the maker's analytics runtime: the bounded work queue of a data collection pool.
package com.zallador.pg.pgmen.readers;

import com.zallador.pg.pgmen.processors.DCProcessor;

public class DCWorkQueue<T extends DCProcessor> {

    private int queueCapacity;

    public DCWorkQueue() {
    }

    /** Sets the maximum number of queued work items. */
    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    @Override
    public String toString() {
        return "DCWorkQueue[queueCapacity=" + queueCapacity + "]";
    }
}
