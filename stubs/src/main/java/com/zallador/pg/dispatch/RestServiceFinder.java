// Stand-in for the maker's request dispatch: the service finder that maps request URLs to deployed APIs.
package com.zallador.pg.dispatch;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Finds the deployed service a request URL addresses. URLs have the form
 * {basePath}/{name}/{version}/{resource path}[?query], or {basePath}/{version}/... for a service
 * deployed without a name. The service manager registers services in the finder's tree.
 */
public class RestServiceFinder {

    private final String basePath;
    private final ServicePathTree serviceTree = new ServicePathTree();

    /**
     * @param basePath the path the gateway servlet is mounted at, e.g. "/gateway"; null, "" and "/"
     *                 mean the root
     */
    public RestServiceFinder(String basePath) {
        this.basePath = normaliseBasePath(basePath);
    }

    public ServicePathTree getServiceTree() {
        return serviceTree;
    }

    /**
     * Matches a request path with an optional query, e.g. "/gateway/petstore/1.0/pets/1?x=1". Never
     * returns null: when no deployed service matches, the match has a null service key.
     */
    public ServiceFinderMatch findServiceFromURL(String pathAndQuery) {
        String path = pathAndQuery == null ? "" : pathAndQuery;
        String query = null;
        int queryStart = path.indexOf('?');
        if (queryStart >= 0) {
            query = path.substring(queryStart + 1);
            path = path.substring(0, queryStart);
        }

        if (!basePath.isEmpty()) {
            if (!path.equals(basePath) && !path.startsWith(basePath + "/")) {
                return new ServiceFinderMatch(null, stripLeadingSlashes(path), query);
            }
            path = path.substring(basePath.length());
        }
        String servicePath = stripLeadingSlashes(path);

        // {name}/{version}/{resource path}
        String[] parts = servicePath.split("/", 3);
        if (parts.length >= 2) {
            String key = serviceTree.find(decode(parts[0]), decode(parts[1]));
            if (key != null) {
                return new ServiceFinderMatch(key, parts.length == 3 ? parts[2] : "", query);
            }
        }

        // {version}/{resource path} of a service deployed without a name
        parts = servicePath.split("/", 2);
        if (!parts[0].isEmpty()) {
            String key = serviceTree.find("", decode(parts[0]));
            if (key != null) {
                return new ServiceFinderMatch(key, parts.length == 2 ? parts[1] : "", query);
            }
        }

        return new ServiceFinderMatch(null, servicePath, query);
    }

    private static String normaliseBasePath(String basePath) {
        String p = basePath == null ? "" : basePath.trim();
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (!p.isEmpty() && !p.startsWith("/")) {
            p = "/" + p;
        }
        return p;
    }

    private static String stripLeadingSlashes(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/') {
            i++;
        }
        return path.substring(i);
    }

    /**
     * Percent-decodes one path segment; a '+' stays a '+'. A malformed segment is used as it is.
     */
    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return segment;
        }
    }
}
