package com.zallador.microgateway.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.server.TestArchive;
import com.zallador.microgateway.server.TestBackend;
import com.zallador.microgateway.server.TestServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a real server with an archive and admin credentials, then checks the admin REST
 * endpoints, the metrics they count and the shutdown call.
 */
class AdminApiTest {

    @TempDir
    Path root;

    private final HttpClient client = HttpClient.newHttpClient();
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void adminEndpointsAnswerWithTheServersData() throws Exception {
        Files.createDirectories(root.resolve("config"));
        // The status endpoint reports the version from this file, so the "10.15" asserted below
        // must match what is written here.
        Files.write(root.resolve("config/system-settings.yml"), "system:\n  version: \"10.15\"\n".getBytes(StandardCharsets.UTF_8));
        try (TestBackend backend = new TestBackend("pets")) {
            Path archive = new TestArchive().routedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}")
                    .write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString(), "-adu", "admin", "-adp", "secret")) {
                // A known path with a wrong password gives 401.
                assertEquals(401, send(server, "GET", "/rest/microgateway/status", "admin:wrong").statusCode());
                // With the right password, an unknown admin path gives 404, so the 401 above came
                // from the password and not from the path.
                assertEquals(404, send(server, "GET", "/rest/microgateway/unknown", "admin:secret").statusCode());

                JsonNode status = json(send(server, "GET", "/rest/microgateway/status", "admin:secret"));
                assertEquals("10.15", status.get("version").asText());

                JsonNode settings = json(send(server, "GET", "/rest/microgateway/settings", "admin:secret"));
                assertTrue(settings.has("Microgateway Settings"), settings.toString());

                JsonNode assets = json(send(server, "GET", "/rest/microgateway/assets", "admin:secret"));
                assertTrue(assets.toString().contains("PetStore"), assets.toString());
                assertTrue(assets.toString().contains("/gateway/PetStore/1.0"), assets.toString());

                // Exactly two calls are made, one with an id. The request count of 2 asserted
                // below counts both, so no other gateway call may come before the metrics read.
                assertEquals(200, send(server, "GET", "/gateway/PetStore/1.0/pets", null).statusCode());
                assertEquals(200, send(server, "GET", "/gateway/PetStore/1.0/pets/1", null).statusCode());
                JsonNode metrics = json(send(server, "GET", "/rest/microgateway/metrics", "admin:secret"));
                assertEquals("PetStore", metrics.get("apis").get(0).get("name").asText());
                assertEquals(2, metrics.get("apis").get(0).get("sag_microgateway_api_total_request_count").asInt());

                // The Prometheus endpoint is called without credentials. The trailing space after
                // the 2 means the value must be followed by more text on its line, so a count of
                // 20 cannot match.
                HttpResponse<String> prometheus = send(server, "GET", "/metrics", null);
                assertEquals(200, prometheus.statusCode());
                assertTrue(prometheus.body().contains(
                        "sag_microgateway_api_total_request_count{host=\"localhost\",api=\"PetStore\"} 2 "), prometheus.body());
                assertEquals(200, send(server, "DELETE", "/metrics", null).statusCode());

                // After shutdown the alive file must already be gone when the response arrives,
                // and the process must end within 30 s.
                assertEquals(200, send(server, "POST", "/rest/microgateway/shutdown", "admin:secret").statusCode());
                assertFalse(Files.exists(server.aliveFile()));
                assertTrue(server.waitForEnd(30));
            }
        }
    }

    @Test
    void prometheusMetricsOfSeveralApisHaveOneHelpAndTypePerMetric() throws Exception {
        // Both targets point to port 1, and no call is ever routed there: the test reads only
        // /metrics, so the backends are never contacted.
        Path archive = new TestArchive().routedApi("PetStore", "1.0", "http://127.0.0.1:1/")
                .routedApi("Orders", "1.0", "http://127.0.0.1:1/").write(root.resolve("archive.zip"));
        try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
            String body = send(server, "GET", "/metrics", null).body();
            // A limit of -1 keeps trailing empty strings, so pieces minus one is the number of
            // occurrences even when the text ends the body. For example, two HELP lines split into
            // 3 pieces, giving 2.
            assertEquals(1, body.split("# HELP sag_microgateway_api_transaction_count ", -1).length - 1, body);
            assertEquals(1, body.split("# TYPE sag_microgateway_api_transaction_count ", -1).length - 1, body);
            assertTrue(body.contains("api=\"PetStore\"") && body.contains("api=\"Orders\""), body);
        }
    }

    /**
     * A null credentials value sends no Authorization header. Otherwise "user:password" goes as
     * Basic in UTF-8. Every method is sent with an empty body.
     */
    private HttpResponse<String> send(TestServer server, String method, String path, String credentials) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url(path)))
                .method(method, HttpRequest.BodyPublishers.noBody());
        if (credentials != null) {
            request.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The status is asserted before parsing, so a failed call reports its body instead of a JSON
     * parse error.
     */
    private JsonNode json(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return mapper.readTree(response.body());
    }
}
