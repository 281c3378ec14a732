// Stand-in for the maker's analytics runtime: sender of analytics events to the search-index destination.
package com.zallador.pg.pgmen.events.es;

/**
 * Sending is done by the project's "esManager" bean; this sender is only set up.
 */
public class ESSender {

    public ESSender() {
    }

    /** The index the events are written to. */
    public void setIndexName(String indexName) {
    }

    /** Completes the set-up; the sender holds no further resources. */
    public void init() {
        // nothing to set up
    }
}
