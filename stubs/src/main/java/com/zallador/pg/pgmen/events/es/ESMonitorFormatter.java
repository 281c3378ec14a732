// Stand-in for the maker's analytics runtime: formatter of monitor events for the search-index destination.
package com.zallador.pg.pgmen.events.es;

/**
 * Formatting events is not rebuilt; the formatter keeps the event type name it is set up with.
 */
public class ESMonitorFormatter {

    private String typeName;

    public ESMonitorFormatter() {
    }

    /** Sets the event type name the formatted events are filed under. */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /** Completes the set-up; the formatter holds no further resources. */
    public void init() {
        // nothing to set up
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[typeName=" + typeName + "]";
    }
}
