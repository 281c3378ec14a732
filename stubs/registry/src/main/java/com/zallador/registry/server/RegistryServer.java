// Stand-in for the service registry servers the gateway publishes to (Eureka, Consul): answers their register and deregister calls and records what is registered.
package com.zallador.registry.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started as {@code java -jar registry-standin.jar -p <port>}. Answers the Eureka calls
 * POST .../apps/{app} (body {"instance": {...}}) and DELETE .../apps/{app}/{instanceId} below any
 * path, the Consul agent calls PUT /v1/agent/service/register and PUT
 * /v1/agent/service/deregister/{id}, and any GET with the registered services as a JSON object
 * (see {@link #registered()}). Removing what is not registered answers 404. Services are kept in
 * memory.
 */
public final class RegistryServer implements AutoCloseable {

    private static final Pattern EUREKA = Pattern.compile("(POST|DELETE) .*/apps/([^/]+)(?:/([^/]+))?");
    private static final String CONSUL_DEREGISTER = "PUT /v1/agent/service/deregister/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, String> registered = new TreeMap<>();

    public RegistryServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 || !args[0].equals("-p")) {
            System.err.println("usage: java -jar registry-standin.jar -p <port>");
            System.exit(1);
        }
        new RegistryServer(Integer.parseInt(args[1]));
        System.out.println("Service registry stand-in listening on port " + args[1]);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The endpoint URL of each registered service, keyed "eureka {app} {instanceId}" or
     * "consul {id}".
     */
    public synchronized Map<String, String> registered() {
        return new TreeMap<>(registered);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            JsonNode body = mapper.readTree(exchange.getRequestBody());
            Matcher eureka = EUREKA.matcher(call);
            int status = 200;
            if (call.equals("PUT /v1/agent/service/register")) {
                registered.put("consul " + body.path("ID").asText(), body.path("Meta").path("url").asText());
            } else if (call.startsWith(CONSUL_DEREGISTER)) {
                status = registered.remove("consul " + call.substring(CONSUL_DEREGISTER.length())) == null ? 404 : 200;
            } else if (eureka.matches() && eureka.group(1).equals("POST") && eureka.group(3) == null) {
                JsonNode instance = body.path("instance");
                registered.put("eureka " + eureka.group(2) + " " + instance.path("instanceId").asText(), instance.path("homePageUrl").asText());
                status = 204;
            } else if (eureka.matches() && eureka.group(1).equals("DELETE") && eureka.group(3) != null) {
                status = registered.remove("eureka " + eureka.group(2) + " " + eureka.group(3)) == null ? 404 : 200;
            } else if (call.startsWith("GET ")) {
                byte[] listing = mapper.writeValueAsBytes(registered);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, listing.length);
                exchange.getResponseBody().write(listing);
                return;
            } else {
                // Eureka heartbeats (PUT .../apps/{app}/{id}) land here with 404; Eureka gives
                // that only for an unknown instance.
                status = 404;
            }
            exchange.sendResponseHeaders(status, -1);
        }
    }
}
