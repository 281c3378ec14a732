// Stand-in for the maker's common utilities: emptiness checks for strings and collections.
package com.zallador.pg.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean neitherNullNorEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean neitherNullNorEmpty(Collection<?> values) {
        return !isEmpty(values);
    }
}
