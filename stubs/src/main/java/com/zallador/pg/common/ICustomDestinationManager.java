// Stand-in for the maker's analytics runtime: the sender of events to a custom destination.
package com.zallador.pg.common;

import com.zallador.pg.pgmen.events.custom.CustomDestinationEvent;

public interface ICustomDestinationManager {

    void sendToCustomDestination(CustomDestinationEvent event);
}
