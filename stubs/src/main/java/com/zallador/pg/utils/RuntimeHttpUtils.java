// Stand-in for the maker's HTTP utilities: header, URL and credential helpers of the request path.
package com.zallador.pg.utils;

import com.zallador.apigateway.api.model.rest.MethodType;
import com.zallador.pg.config.endpoints.address.BaseEndpoint;
import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.service.Service;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.synapse.MessageContext;

/**
 * Request headers live in the context property "TRANSPORT_HEADERS", response headers in
 * "RESPONSE_TRANSPORT_HEADERS"; header names are matched ignoring case.
 */
public final class RuntimeHttpUtils {

    private static final String REQUEST_HEADERS = "TRANSPORT_HEADERS";
    private static final String RESPONSE_HEADERS = "RESPONSE_TRANSPORT_HEADERS";
    private static final String URL_PARTS = "client.request.url-parts";
    private static final String RESOURCE_PATH_VARIABLE = "${sys:resource_path}";

    /**
     * Hop-by-hop headers, and Host, which must name the backend rather than the gateway.
     */
    private static final Set<String> NOT_FORWARDED = new HashSet<>(Arrays.asList("host", "connection",
            "keep-alive", "proxy-connection", "proxy-authenticate", "proxy-authorization", "te", "trailer",
            "trailers", "transfer-encoding", "upgrade"));

    private RuntimeHttpUtils() {
    }

    /**
     * Puts the request's resource path in place of ${sys:resource_path} and appends the request's
     * query: "http://host/api/${sys:resource_path}" for "pets/1?a=b" gives
     * "http://host/api/pets/1?a=b". Without a dispatch match the URL is returned as it is.
     */
    public static String getProcessedURL(MessageContext context, String url) {
        Object parts = context.getProperty(URL_PARTS);
        if (url == null || !(parts instanceof ServiceFinderMatch)) {
            return url;
        }
        ServiceFinderMatch match = (ServiceFinderMatch) parts;
        String result = url;
        int pos = result.indexOf(RESOURCE_PATH_VARIABLE);
        if (pos >= 0) {
            String resourcePath = match.getResourcePath() == null ? "" : match.getResourcePath();
            // exactly one '/' between what precedes the variable and the resource path
            boolean slashBefore = pos > 0 && result.charAt(pos - 1) == '/';
            if (slashBefore && resourcePath.startsWith("/")) {
                resourcePath = resourcePath.substring(1);
            } else if (pos > 0 && !slashBefore && !resourcePath.isEmpty() && !resourcePath.startsWith("/")) {
                resourcePath = "/" + resourcePath;
            }
            result = result.substring(0, pos) + resourcePath + result.substring(pos + RESOURCE_PATH_VARIABLE.length());
        }
        String query = match.getQuery();
        if (query != null && !query.isEmpty()) {
            result += (result.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        return result;
    }

    /**
     * The method the client used ("HTTP_METHOD_OBJECT"), GET if none is recorded.
     */
    public static MethodType getHttpMethod(RestMessageContext context, BaseEndpoint endpoint) {
        Object method = context.getProperty("HTTP_METHOD_OBJECT");
        return method instanceof MethodType ? (MethodType) method : MethodType.GET;
    }

    /**
     * The live request header map, or null if the context has none.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getRequestHeaders(MessageContext context) {
        return (Map<String, String>) context.getProperty(REQUEST_HEADERS);
    }

    /**
     * The live response header map, created empty on first use.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getResponseHeaders(MessageContext context) {
        Map<String, String> headers = (Map<String, String>) context.getProperty(RESPONSE_HEADERS);
        if (headers == null) {
            headers = new HashMap<>();
            context.setProperty(RESPONSE_HEADERS, headers);
        }
        return headers;
    }

    public static String getHeaderValue(Map<String, String> headers, String name, String defaultValue) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Removes every spelling of the header; a null map is left alone.
     */
    public static void removeHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return;
        }
        Iterator<String> keys = headers.keySet().iterator();
        while (keys.hasNext()) {
            if (name.equalsIgnoreCase(keys.next())) {
                keys.remove();
            }
        }
    }

    public static boolean isPermissibleRequestHeader(String name) {
        return name != null && !NOT_FORWARDED.contains(name.toLowerCase(Locale.ROOT));
    }

    public static boolean isChunkedResponse(MessageContext context) {
        String transferEncoding = getHeaderValue(getResponseHeaders(context), "Transfer-Encoding", "");
        return transferEncoding.toLowerCase(Locale.ROOT).contains("chunked");
    }

    /**
     * The gateway answers under the backend's own paths, so cookies pass unchanged.
     */
    public static String adjustCookiePath(RestMessageContext context, String cookie) {
        return cookie;
    }

    /**
     * The servlet container has already rejected requests without a usable Host, so there is
     * nothing left to check.
     */
    public static void validateHostHeader(RestMessageContext context) {
        // accepted
    }

    /**
     * "name:version" of the service, or null without one.
     */
    public static String getServiceNameWithVersion(Service service) {
        return service == null ? null : service.getApiName() + ":" + service.getApiVersion();
    }

    public static String getAuthorizationHeader(MessageContext context) {
        return getHeaderValue(getRequestHeaders(context), "Authorization", null);
    }

    /**
     * The credentials of a "Basic" header, or null for any other or malformed header.
     */
    public static UsernamePassword getUserAndPassword(String authHeader) {
        if (authHeader == null || !authHeader.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authHeader.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String user = decoded.substring(0, colon);
        String domain = null;
        int backslash = user.indexOf('\\');
        if (backslash >= 0) {
            domain = user.substring(0, backslash);
            user = user.substring(backslash + 1);
        }
        return new UsernamePassword(user, decoded.substring(colon + 1), domain);
    }

    public static String getAPIGatewayCharsetEncoding() {
        return StandardCharsets.UTF_8.name();
    }
}
