// Stand-in for the maker's analytics runtime: sender of analytics events to custom destinations.
package com.zallador.pg.pgmen.events.custom;

/**
 * Sending is done by the project's "customDestinationManager" bean; this sender only has to be
 * set up.
 */
public class CustomDestinationSender {

    public CustomDestinationSender() {
    }

    /** Completes the set-up; the sender holds no resources. */
    public void init() {
        // nothing to set up
    }
}
