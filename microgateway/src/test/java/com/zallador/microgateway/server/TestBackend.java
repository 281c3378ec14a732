package com.zallador.microgateway.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test helper: a backend on a loopback port that answers every request with a text describing
 * it (name, method, path and query, the X-Test header, body), status 200 (or the given one) and a
 * header X-Backend.
 */
public final class TestBackend implements AutoCloseable {

    private final HttpServer server;

    public TestBackend(String name) throws IOException {
        this(name, 200);
    }

    public TestBackend(String name, int status) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> seen = new TreeMap<>();
            seen.put("backend", name);
            seen.put("method", exchange.getRequestMethod());
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("x-test", String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
            seen.put("body", body);
            byte[] answer = seen.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Backend", name);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
