// Stand-in for the maker's analytics runtime: the factory of markers attached to analytics events.
package com.zallador.pg.pgmen.events;

/**
 * The project only registers this bean.
 */
public class EventMarkerFactory {

    public EventMarkerFactory() {
    }
}
