// Stand-in for the maker's analytics runtime: the sender of events to the search-index destination.
package com.zallador.pg.common;

import com.zallador.pg.pgmen.events.es.ESEvent;

public interface IESManager {

    void sendToES(ESEvent event, String indexName) throws Exception;

    /**
     * The destination URL for an event; resolving the destination belongs to the analytics
     * engine, which is not part of this runtime, so there is none (empty).
     */
    default String getElasticsearchUrl(ESEvent event, String indexName) {
        return "";
    }

    /**
     * The user to authenticate at the destination; none without a configured destination.
     */
    default String getESUsername() {
        return null;
    }
}
