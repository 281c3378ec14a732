// Stand-in for the maker's analytics runtime: sender of analytics events to the search-index destination.
package com.zallador.pg.pgmen.events.es;

/**
 * Sending is done by the project's "esManager" bean; this sender only keeps the index name it
 * is set up with.
 */
public class ESSender {

    private String indexName;

    public ESSender() {
    }

    /** Sets the index the events are written to. */
    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /** Completes the set-up; the sender holds no further resources. */
    public void init() {
        // nothing to set up
    }

    @Override
    public String toString() {
        return "ESSender[indexName=" + indexName + "]";
    }
}
