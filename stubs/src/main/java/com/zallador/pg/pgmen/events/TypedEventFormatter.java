// Stand-in for the maker's analytics runtime: the common base of the analytics event formatters that file events under a type name.
package com.zallador.pg.pgmen.events;

/**
 * Formatting events is not rebuilt, so the type name is not used.
 */
public abstract class TypedEventFormatter extends EventFormatter {

    /** The event type name the formatted events are filed under. */
    public void setTypeName(String typeName) {
    }
}
