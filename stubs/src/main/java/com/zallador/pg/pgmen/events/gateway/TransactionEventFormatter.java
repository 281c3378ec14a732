// Stand-in for the maker's analytics runtime: formatter of transaction events sent to the gateway.
package com.zallador.pg.pgmen.events.gateway;

/**
 * Formatting events is not rebuilt; the formatter only has to be set up.
 */
public class TransactionEventFormatter {

    public TransactionEventFormatter() {
    }

    /** Completes the set-up; the formatter holds no further resources. */
    public void init() {
        // nothing to set up
    }
}
