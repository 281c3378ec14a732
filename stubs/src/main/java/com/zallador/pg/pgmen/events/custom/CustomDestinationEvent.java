// Stand-in for the maker's analytics runtime: an analytics event bound for a custom destination.
package com.zallador.pg.pgmen.events.custom;

public interface CustomDestinationEvent {

    /** @return the event payload, serialized to JSON by the sender */
    Object getEventData();
}
