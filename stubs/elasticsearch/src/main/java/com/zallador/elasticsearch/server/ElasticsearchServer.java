// Stand-in for Elasticsearch: stores the JSON documents indexed through its REST API in memory, by index.
package com.zallador.elasticsearch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Started as {@code java -jar elasticsearch-standin.jar -p <port>}. It answers two calls, without
 * authentication: {@code POST /<index>/_doc} stores the body (a JSON document) under a new id and
 * answers 201 with the index, id and result "created"; {@code GET /<index>/_search} answers the
 * stored documents of the index as search hits. Calls are answered one at a time.
 */
public final class ElasticsearchServer implements AutoCloseable {

    private final HttpServer server;
    /** Stored JSON documents by id, by index. */
    private final Map<String, Map<String, String>> indices = new HashMap<>();

    public ElasticsearchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 || !args[0].equals("-p")) {
            System.err.println("usage: java -jar elasticsearch-standin.jar -p <port>");
            System.exit(1);
        }
        new ElasticsearchServer(Integer.parseInt(args[1]));
        System.out.println("Elasticsearch stand-in listening on port " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The JSON documents stored in the index so far. */
    public synchronized List<String> documents(String index) {
        return new ArrayList<>(indices.getOrDefault(index, Map.of()).values());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            String call = exchange.getRequestMethod() + " " + (path.length == 2 ? path[1] : "");
            if (call.equals("POST _doc")) {
                String id = UUID.randomUUID().toString();
                indices.computeIfAbsent(path[0], index -> new LinkedHashMap<>())
                        .put(id, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 201, "{\"_index\":\"" + path[0] + "\",\"_id\":\"" + id + "\",\"_version\":1,\"result\":\"created\"}");
            } else if (call.equals("GET _search")) {
                // An unknown index gives an empty hit list here, while Elasticsearch answers 404
                // index_not_found_exception. Every stored document is returned at once, unlike
                // Elasticsearch's default of ten hits and its wait for a refresh.
                Map<String, String> documents = indices.getOrDefault(path[0], Map.of());
                StringJoiner hits = new StringJoiner(",");
                documents.forEach((id, json) -> hits.add("{\"_index\":\"" + path[0] + "\",\"_id\":\"" + id + "\",\"_source\":" + json + "}"));
                send(exchange, 200, "{\"hits\":{\"total\":{\"value\":" + documents.size() + ",\"relation\":\"eq\"},\"hits\":["
                        + hits + "]}}");
            } else {
                send(exchange, 404, "{\"error\":\"no handler found for " + exchange.getRequestMethod() + " "
                        + exchange.getRequestURI().getPath() + "\",\"status\":404}");
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
