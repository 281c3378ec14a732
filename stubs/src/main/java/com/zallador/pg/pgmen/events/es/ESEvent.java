// Stand-in for the maker's analytics runtime: an analytics event bound for the search-index destination.
package com.zallador.pg.pgmen.events.es;

public interface ESEvent {

    /** @return the event payload, serialized to JSON by the sender */
    Object getEventData();
}
