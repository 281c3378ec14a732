package com.zallador.microgateway.fileupdate;

import com.zallador.microgateway.server.util.Strings;

public class UpdateValue {
    private String parentName;
    private String childName;
    private String oldValue;
    private String newValue;

    /**
     * The parent name, its values (old and new), and their updates in namespace order.
     * 
     * @param parentName
     * @param childName the {@code parentName} hierarchical child in which to look for the matching values.
     * @param oldValue
     * @param newValue
     */
    public UpdateValue(String parentName, String childName, String oldValue, String newValue) {
        // getNewLine calls isEmpty and length on these values, which is why every field is passed
        // through Strings.nonNull.
        this.parentName = Strings.nonNull(parentName);
        this.childName = Strings.nonNull(childName);
        this.oldValue = Strings.nonNull(oldValue);
        this.newValue = Strings.nonNull(newValue);
    }

    public String getParentName() {
        return parentName;
    }

    public String getChildName() {
        return childName;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    /**
     * Test for a parent named of the given name.
     * 
     * @param line the full line of text in the file to test
     * @return true if its a parent match, otherwise false
     */
    public boolean isMatchParent(String line) {
        // Matching is by substring and ignores indentation, so "port" also matches a line such as
        // "serverport:".
        return YAMLHelper.isKeywordMatch(line, parentName);
    }

    /**
     * Test for a child named of the required name.
     * 
     * @param line the full line of text in the file to test
     * @return true if its a child match, otherwise false
     */
    public boolean isMatchChild(String line) {
        return YAMLHelper.isKeywordMatch(line, childName);
    }

    @Override
    public String toString() {
        // Old and new values appear in plain text in this output.
        return ("parent: " + parentName + ", child: " + childName + ", oldValue: " + oldValue + ", newValue: " + newValue);

    }
}
