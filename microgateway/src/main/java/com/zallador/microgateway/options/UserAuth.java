/*
 * Turns user auth option text into one of three constants. get uses CliKeywordCheck.matchValue
 * against the value strings and falls back to UNDEFINED when nothing matches.
 */
package com.zallador.microgateway.options;

import java.util.ArrayList;
import java.util.Collection;

public enum UserAuth {
    UNDEFINED("undefined"),
    INTERNAL("internal"),
    DELEGATED("delegated");

    private String value;

    UserAuth(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static UserAuth get(String userAuthValue) {
        String fullValue = CliKeywordCheck.matchValue(values(), userAuthValue);
        // The matched text is upper-cased to find the constant, e.g. "internal" becomes INTERNAL;
        // text that names no constant makes valueOf throw IllegalArgumentException.
        if (fullValue != null)
            return valueOf(fullValue.toUpperCase());
        return UNDEFINED;
    }

    public static boolean validate(String value) {
        return CliKeywordCheck.validate(values(), value);
    }

    /**
     * Returns a collection of all the user auth values available
     *
     * @return collection of Strings Example ["undefined", "internal", "delegated"]
     */
    public static Collection<String> allValues() {
        Collection<String> allValues = new ArrayList<String>();
        for (UserAuth ua : UserAuth.values()) {
            allValues.add(ua.toString());
        }
        return allValues;
    }
}
