// Stand-in for the maker's analytics runtime: a thread pool that processes a data collection work queue.
package com.zallador.pg.pgmen.readers;

import com.zallador.pg.pgmen.processors.DCProcessor;

public class DCPool extends BaseDCPool {

    public void setWorkQueue(DCWorkQueue<? extends DCProcessor> workQueue) {
    }
}
