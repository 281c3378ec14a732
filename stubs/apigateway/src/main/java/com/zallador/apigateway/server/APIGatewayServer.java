// Stand-in for the maker's API Gateway server: answers under /rest/apigateway the calls the Microgateway and its tool make, from the assets of a data folder.
package com.zallador.apigateway.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zallador.apigateway.server.AssetStore.Kind;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started as {@code java -jar apigateway-standin.jar -p <port> -d <data folder> -u <user> -pw <password>}.
 * Every call must carry HTTP Basic authentication of that user, else the answer is 401. Assets and
 * configurations come from the data folder ({@link AssetStore}); registered Microgateways are kept
 * in memory, and every call is recorded (see {@link #received()}). Calls are answered one at a time.
 */
public final class APIGatewayServer implements AutoCloseable {

    private static final String ROOT = "/rest/apigateway";
    private static final Pattern MICROGATEWAY = Pattern.compile("/microgateways/([^/]+)(/assets|/heartbeat)?");

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final AssetStore store;
    private final String authorization;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Asset hash of each registered Microgateway, by id. */
    private final Map<String, String> microgateways = new HashMap<>();
    /** Hashes of the asset lists posted so far. */
    private final Set<String> assetHashes = new HashSet<>();

    public APIGatewayServer(int port, Path data, String user, String password) throws IOException {
        store = new AssetStore(data);
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(ROOT + "/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.keySet().containsAll(Arrays.asList("-p", "-d", "-u", "-pw"))) {
            System.err.println("usage: java -jar apigateway-standin.jar -p <port> -d <data folder> -u <user> -pw <password>");
            System.exit(1);
        }
        new APIGatewayServer(Integer.parseInt(options.get("-p")), Paths.get(options.get("-d")), options.get("-u"), options.get("-pw"));
        System.out.println("API Gateway stand-in listening on port " + options.get("-p") + ", data folder " + options.get("-d"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The calls received so far, each as "METHOD path[?query] body" with the path below /rest/apigateway. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(method + " " + path + (query == null ? "" : "?" + query) + " " + body);
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"API Gateway\"");
                send(exchange, 401, null);
                return;
            }
            try {
                answer(exchange, method + " " + path, parameters(query), body);
            } catch (IOException | RuntimeException e) {
                send(exchange, 500, mapper.createObjectNode().put("error", e.toString()));
            }
        }
    }

    private void answer(HttpExchange exchange, String call, Map<String, String> parameters, String body) throws IOException {
        Matcher microgateway = MICROGATEWAY.matcher(call.substring(call.indexOf(' ') + 1));
        if (call.equals("GET /health")) {
            send(exchange, 200, null);
        } else if (call.startsWith("GET /configurations/")) {
            byte[] configuration = store.configuration(call.substring("GET /configurations/".length()));
            sendBytes(exchange, configuration == null ? 404 : 200, "application/json", configuration);
        } else if (call.equals("POST /search")) {
            send(exchange, 200, store.search(mapper.readTree(body)));
        } else if (call.equals("POST /archive") && "GET".equals(exchange.getRequestHeaders().getFirst("x-HTTP-Method-Override"))) {
            sendBytes(exchange, 200, "application/octet-stream", store.archive(mapper.readTree(body)));
        } else if (call.equals("POST /microgateways")) {
            String id = UUID.randomUUID().toString();
            String hash = mapper.readTree(body).path("microGatewayAssetsHashVal").asText();
            microgateways.put(id, hash);
            send(exchange, 201, mapper.createObjectNode().put("id", id).put("microGatewayAssetsAlreadyExists", assetHashes.contains(hash)));
        } else if (microgateway.matches() && microgateways.containsKey(microgateway.group(1))) {
            if (call.startsWith("DELETE ") && microgateway.group(2) == null) {
                microgateways.remove(microgateway.group(1));
                send(exchange, 204, null);
            } else if (call.startsWith("POST ") && "/assets".equals(microgateway.group(2))) {
                assetHashes.add(microgateways.get(microgateway.group(1)));
                send(exchange, 201, mapper.createObjectNode().put("status", "assets of " + microgateway.group(1) + " stored"));
            } else if (call.startsWith("POST ") && "/heartbeat".equals(microgateway.group(2))) {
                send(exchange, 200, null);
            } else {
                send(exchange, 405, null);
            }
        } else if (call.equals("GET /applications/_search")) {
            send(exchange, 200, mapper.createObjectNode().set("applications", select(Kind.APPLICATION, parameters)));
        } else if (call.equals("GET /registeredApplications/_search")) {
            send(exchange, 200, mapper.createObjectNode().set("registeredApplications", select(Kind.REGISTERED_APPLICATION, parameters)));
        } else if (call.equals("GET /strategies/_search")) {
            send(exchange, 200, strategies(parameters));
        } else if (call.equals("POST /authenticate")) {
            authenticate(exchange, mapper.readTree(body));
        } else if (call.equals("POST /events")) {
            send(exchange, 201, null);
        } else {
            send(exchange, 404, null);
        }
    }

    /** The assets of the kind with the given ids (all without ids), less idsToExclude, changed from "from" on. */
    private ArrayNode select(Kind kind, Map<String, String> parameters) throws IOException {
        List<String> ids = list(parameters.get("ids"));
        List<String> excluded = list(parameters.get("idsToExclude"));
        long from = Long.parseLong(parameters.getOrDefault("from", "0"));
        ArrayNode selected = mapper.createArrayNode();
        for (JsonNode asset : store.read(kind)) {
            String id = AssetStore.id(kind, asset);
            if ((ids.isEmpty() || ids.contains(id)) && !excluded.contains(id) && asset.path("lastUpdated").asLong() >= from) {
                selected.add(asset);
            }
        }
        return selected;
    }

    /** The selected strategies and, with includeSecrets=true, the password entries whose handle they name. */
    private ObjectNode strategies(Map<String, String> parameters) throws IOException {
        ObjectNode result = mapper.createObjectNode();
        ArrayNode strategies = select(Kind.STRATEGY, parameters);
        result.set("strategies", strategies);
        if ("true".equals(parameters.get("includeSecrets"))) {
            ArrayNode secrets = result.putArray("passmanData");
            for (JsonNode secret : store.read(Kind.PASSMAN_DATA)) {
                if (strategies.toString().contains("\"" + AssetStore.id(Kind.PASSMAN_DATA, secret) + "\"")) {
                    secrets.add(secret);
                }
            }
        }
        return result;
    }

    /** Delegated authentication of the user this server was started with (password Base64 encoded); it does not expire. */
    private void authenticate(HttpExchange exchange, JsonNode input) throws IOException {
        String password = new String(Base64.getDecoder().decode(input.path("password").asText()), StandardCharsets.UTF_8);
        String user = input.path("userid").asText();
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (expected.equals(authorization)) {
            send(exchange, 200, mapper.createObjectNode().put("user", user).put("expires", "-1"));
        } else {
            send(exchange, 401, null);
        }
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null ? Collections.emptyList() : Arrays.asList(commaSeparated.split(","));
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String parameter : query.split("&")) {
                int equals = parameter.indexOf('=');
                if (equals > 0) {
                    parameters.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private void send(HttpExchange exchange, int status, JsonNode json) throws IOException {
        sendBytes(exchange, status, "application/json", json == null ? null : mapper.writeValueAsBytes(json));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
    }
}
