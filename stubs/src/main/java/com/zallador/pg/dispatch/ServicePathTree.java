// Stand-in for the maker's request dispatch: the registry of service paths a request URL is matched against.
package com.zallador.pg.dispatch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps the two leading path segments of a service URL, the deployment name and the API version,
 * to the key of the service deployed there. A service deployed without a name is registered
 * under the empty name and is reached by its version alone.
 */
public class ServicePathTree {

    private final Map<String, Map<String, String>> keysByNameAndVersion = new ConcurrentHashMap<>();

    public void add(String name, String version, String serviceKey) {
        keysByNameAndVersion.computeIfAbsent(nonNull(name), n -> new ConcurrentHashMap<>())
                .put(nonNull(version), serviceKey);
    }

    /**
     * Removes the entry only while it still points to this service key, so removing an old
     * deployment does not drop a newer one at the same path.
     */
    public void remove(String name, String version, String serviceKey) {
        Map<String, String> versions = keysByNameAndVersion.get(nonNull(name));
        if (versions != null) {
            versions.remove(nonNull(version), serviceKey);
            if (versions.isEmpty()) {
                keysByNameAndVersion.remove(nonNull(name), versions);
            }
        }
    }

    /**
     * Returns the service key registered for this name and version, or null.
     */
    public String find(String name, String version) {
        Map<String, String> versions = keysByNameAndVersion.get(nonNull(name));
        return versions == null ? null : versions.get(nonNull(version));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
