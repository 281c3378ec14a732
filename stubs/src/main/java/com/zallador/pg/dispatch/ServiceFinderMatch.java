// Stand-in for the maker's request dispatch: the parts of a request URL found by the service finder.
package com.zallador.pg.dispatch;

/**
 * The result of matching a request URL: the key of the service it addresses (null when no
 * deployed service matches), the resource path after {name}/{version} without a leading slash
 * (e.g. "pets/1"; empty for the service root) and the query string without '?' (null if none).
 */
public class ServiceFinderMatch {

    private final String serviceKey;
    private final String resourcePath;
    private final String query;

    public ServiceFinderMatch(String serviceKey, String resourcePath, String query) {
        this.serviceKey = serviceKey;
        this.resourcePath = resourcePath;
        this.query = query;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return "ServiceFinderMatch[serviceKey=" + serviceKey + ", resourcePath=" + resourcePath + ", query=" + query + "]";
    }
}
