// Stand-in for the maker's analytics runtime: the common base of the analytics event formatters that file events under a type name.
package com.zallador.pg.pgmen.events;

/**
 * Formatting events is not rebuilt; the formatter keeps the event type name it is set up with.
 */
public abstract class TypedEventFormatter extends EventFormatter {

    private String typeName;

    /** Sets the event type name the formatted events are filed under. */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[typeName=" + typeName + "]";
    }
}
