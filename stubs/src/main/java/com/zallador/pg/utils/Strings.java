// Stand-in for the maker's common utilities: string helpers.
package com.zallador.pg.utils;

public final class Strings {

    private Strings() {
    }

    /**
     * Drops all leading and trailing '/' characters: "/a/b/" gives "a/b"; null stays null.
     */
    public static String cutLeadingAndTrailingSlashes(String value) {
        if (value == null) {
            return null;
        }
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '/') {
            start++;
        }
        while (end > start && value.charAt(end - 1) == '/') {
            end--;
        }
        return value.substring(start, end);
    }
}
