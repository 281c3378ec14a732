// Stand-in for the maker's security runtime: the HTTP client base used to call authorization servers.
package com.zallador.apigateway.core.security.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request fluently and hands it to the subclass to send:
 * {@code getBuilder().withUrl(u).withHeader(n, v).withFormParameters(p).buildPostRequest().perform().getBody()}.
 * A response outside 2xx, or a request that cannot be sent, is thrown as {@link ErrorResponse}.
 */
public abstract class AbstractHttpClient {

    public RequestBuilder getBuilder() {
        return new RequestBuilder(this);
    }

    /** Sends the request and returns a 2xx response. */
    protected abstract Response execute(Request request) throws ErrorResponse;

    /** Collects the parts of a request. */
    public static final class RequestBuilder {

        private final AbstractHttpClient client;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String url;
        private String formParameters;

        RequestBuilder(AbstractHttpClient client) {
            this.client = client;
        }

        public RequestBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder withHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** Sets an already encoded form body ({@code a=1&b=2}). */
        public RequestBuilder withFormParameters(String formParameters) {
            this.formParameters = formParameters;
            return this;
        }

        public Request buildPostRequest() {
            Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
            requestHeaders.putIfAbsent("Content-Type", "application/x-www-form-urlencoded");
            return new Request(client, "POST", url, requestHeaders, formParameters == null ? "" : formParameters);
        }
    }

    /** A request ready to be sent. */
    public static final class Request {

        private final AbstractHttpClient client;
        private final String method;
        private final String url;
        private final Map<String, String> headers;
        private final String body;

        Request(AbstractHttpClient client, String method, String url, Map<String, String> headers, String body) {
            this.client = client;
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
        }

        public Response perform() throws ErrorResponse {
            return client.execute(this);
        }

        String method() {
            return method;
        }

        String url() {
            return url;
        }

        Map<String, String> headers() {
            return headers;
        }

        String body() {
            return body;
        }
    }

    /** A successful response. */
    public static final class Response {

        private final String body;

        Response(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /** A failed request: the HTTP status (0 when no response came) and the error text or body. */
    public static class ErrorResponse extends Exception {

        private static final long serialVersionUID = 1L;

        private final int statusCode;
        private final String errorMessage;

        ErrorResponse(int statusCode, String errorMessage) {
            super(statusCode + " " + errorMessage);
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
