// Stand-in for the maker's analytics runtime: the key of a policy action in the interval notification cache.
package com.zallador.pg.pgmen.util;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A key is built from its serialized form {@code <apiId>|<scope>|<serviceName>[|...]}; missing
 * or empty parts read as null. The serialized form is the key's identity and is returned
 * unchanged by {@link #serializeAsString()}.
 */
public class PolicyActionKey {

    private static final String SEPARATOR = "|";

    private final String serialized;
    private final String apiId;
    private final String scope;
    private final String serviceName;

    public PolicyActionKey(String serialized) {
        this.serialized = serialized == null ? "" : serialized;
        String[] parts = this.serialized.split(Pattern.quote(SEPARATOR), -1);
        this.apiId = part(parts, 0);
        this.scope = part(parts, 1);
        this.serviceName = part(parts, 2);
    }

    private static String part(String[] parts, int index) {
        return index < parts.length && !parts[index].isEmpty() ? parts[index] : null;
    }

    public String getApiId() {
        return apiId;
    }

    public String getScope() {
        return scope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String serializeAsString() {
        return serialized;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PolicyActionKey && serialized.equals(((PolicyActionKey) other).serialized);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serialized);
    }

    @Override
    public String toString() {
        return serialized;
    }
}
