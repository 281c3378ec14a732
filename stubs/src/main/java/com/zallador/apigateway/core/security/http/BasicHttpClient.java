// Stand-in for the maker's security runtime: the plain HTTP client used to fetch and refresh access tokens.
package com.zallador.apigateway.core.security.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

/**
 * Sends requests with the JDK HTTP client.
 */
public class BasicHttpClient extends AbstractHttpClient {

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    @Override
    protected Response execute(Request request) throws ErrorResponse {
        if (request.url() == null || request.url().isEmpty()) {
            throw new ErrorResponse(0, "no URL given");
        }
        HttpRequest.Builder builder;
        try {
            builder = HttpRequest.newBuilder(URI.create(request.url())).timeout(TIMEOUT)
                    .method(request.method(), HttpRequest.BodyPublishers.ofString(request.body()));
            for (Map.Entry<String, String> header : request.headers().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        } catch (IllegalArgumentException e) {
            throw new ErrorResponse(0, "bad request: " + e.getMessage());
        }
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
            HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 != 2) {
                throw new ErrorResponse(response.statusCode(), response.body());
            }
            return new Response(response.body());
        } catch (IOException e) {
            throw new ErrorResponse(0, e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ErrorResponse(0, "interrupted");
        }
    }
}
