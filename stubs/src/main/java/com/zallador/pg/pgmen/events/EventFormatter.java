// Stand-in for the maker's analytics runtime: the common base of the analytics event formatters.
package com.zallador.pg.pgmen.events;

/**
 * Formatting events is not rebuilt; a formatter only has to be set up.
 */
public abstract class EventFormatter {

    /** Completes the set-up; the formatter holds no further resources. */
    public void init() {
        // nothing to set up
    }
}
