package com.zallador.microgateway.fileupdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Find values that match a given name (parent) and update their matching values.
 */
public class ConfigFileUpdate extends AbstractFileUpdate {

    private List<UpdateValue> updateValues;
    /**
     * This holds the most recently matched parent across calls, so getNewLine is stateful. Lines
     * must arrive in file order, and an instance must not be shared between concurrent updates.
     */
    private UpdateValue current = null;

    /**
     * Constructor.
     * 
     * @param fileName in which to update the values
     * 
     * @param updateValues list of names and their matching values.
     */
    public ConfigFileUpdate(String fileName, List<UpdateValue> updateValues) {
        super(fileName);
        // A null list is treated as empty, so no line is ever changed.
        this.updateValues = updateValues != null ? updateValues : new ArrayList<UpdateValue>();
    }

    /**
     * {@inheritDoc} 
     * 
     * Converts lines of the entire config file, finding lines that match the configured values.
     */
    @Override
    protected String getNewLine(String line) {
        String newLine = null;

        // When several entries match the same line as a parent, the last one in the list wins.
        for (UpdateValue updateValue : updateValues) {
            if (updateValue.isMatchParent(line)) {
                current = updateValue;
            }
        }

        if ((current != null) && (current.isMatchChild(line))) {
            // An empty new value replaces the whole child line with an empty line; the line itself
            // is kept.
            if (current.getNewValue().isEmpty()) {
                newLine = "";
                current = null;
            } else {
                // The search for the old value starts one character past the child name, skipping
                // the ':'. For "  port: 8080" and child "port", off = 2 + 4 + 1 = 7.
                int off = line.indexOf(current.getChildName()) + current.getChildName().length() + 1;
                int offValue = line.indexOf(current.getOldValue(), off);
                // If the old value is not found, current stays set, so a later line matching the
                // child name can still be changed.
                if (offValue >= 0) {
                    int offEndValue = offValue + current.getOldValue().length();
                    // Quotes are added only when the old value was not already quoted. For
                    // example, "  port: 8080" with new value 9090 becomes "  port: \"9090\"".
                    String encChar = YAMLHelper.isEncapsulated(line, offValue, offEndValue) ? "" : "\"";
                    newLine = line.substring(0, offValue) + encChar + current.getNewValue() + encChar + line.substring(offEndValue);
                    current = null;
                }
            }
        }
        return newLine;
    }

}
