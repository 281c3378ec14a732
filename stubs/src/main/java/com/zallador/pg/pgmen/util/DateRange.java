// Stand-in for the maker's analytics runtime: time helper used to stamp analytics events.
package com.zallador.pg.pgmen.util;

public class DateRange {

    public DateRange() {
    }

    /** @return the current time in epoch milliseconds */
    public long now() {
        return System.currentTimeMillis();
    }
}
