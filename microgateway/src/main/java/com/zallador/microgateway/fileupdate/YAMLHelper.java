package com.zallador.microgateway.fileupdate;

/**
 * Helper class to determine if a given line is what we are looking for in a yaml configuration file.
 */
public final class YAMLHelper {

    /**
     * Prevent instantiation.
     */
    private YAMLHelper() {
        // nothing to do
    }

    /**
     * Determines if the key word is located in the line given attempting to handle (admittedly very simply) hierarchical relationships.
     * 
     * Additionally, the name must be followed by optional whitespace and ':'
     * 
     * @param line containing the (potential) key word to test, a null will return false
     * @param keyword to search for
     * 
     * @return true if the line contains the keyword followed by a ":", otherwise false.
     */

    public static boolean isKeywordMatch(String line, String keyword) {
        // A null line never matches.
        if (line != null) {
            // Only the first occurrence is tested. With keyword "key", the line "key1 key:" gives
            // false because 'key' is followed by '1'.
            int off = line.indexOf(keyword);
            if (off >= 0) {
                off += keyword.length();
                // Only spaces and tabs may sit between the keyword and ':'. Reaching the end of
                // the line without a colon gives false.
                for (; off < line.length(); off++) {
                    char c = line.charAt(off);
                    if (c == ':') {
                        return true;
                    } else if (c != ' ' && c != '\t') {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests for a value within the line that is encapsulated by " characters or '' chars.
     * 
     * @param line containing potential string to test
     * @param offValStart offset in line where the value string starts
     * @param offValEnd offset in line where the value string ends
     * 
     * @return true if value encapsulated, otherwise false
     */
    public static boolean isEncapsulated(String line, int offValStart, int offValEnd) {
        // A value at the very start or end of the line cannot be enclosed
        if (offValStart < 1 || offValEnd >= line.length()) {
            return false;
        }
        // Both sides must use the same quote character; mixed quotes do not count.
        final char[] encapsulateChars = { '"', '\'' };
        for (char c : encapsulateChars) {
            // offValEnd is exclusive, so charAt(offValEnd) is the character just after the value.
            if ((line.charAt(offValStart - 1) == c) && (line.charAt(offValEnd) == c)) {
                return true;
            }
        }
        return false;
    }
}
