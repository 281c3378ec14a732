// Stand-in for the maker's password library: the string holder used for clear-text passwords.
package com.webmethods.sc;

/**
 * Holds a clear-text password as characters; {@link #toString()} gives the password back.
 */
public final class WmSecureString {

    private final char[] value;

    public WmSecureString(String value) {
        this.value = value == null ? new char[0] : value.toCharArray();
    }

    @Override
    public String toString() {
        return new String(value);
    }
}
