package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.apigateway.server.APIGatewayServer;
import com.zallador.elasticsearch.server.ElasticsearchServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every call through the gateway makes one transaction event for each destination the settings
 * enable; a destination that is down does not fail the call.
 */
class AnalyticsEventsTest {

    @TempDir
    Path root;

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void callSendsOneEventToTheApiGatewayAndOneDocumentToElasticsearch() throws Exception {
        // Resources close in reverse order, so the server stops before Elasticsearch, the gateway
        // and the backend.
        try (TestBackend backend = new TestBackend("pets");
                APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), backend.url());
                ElasticsearchServer elasticsearch = new ElasticsearchServer(0);
                TestServer server = TestServer.start(root, "-a", archive(backend, elasticsearch.port()), "-gw", TestGatewayData.url(gateway),
                        "-gwu", TestGatewayData.USER, "-gwp", TestGatewayData.PASSWORD)) {
            HttpResponse<String> call = call(server);
            assertEquals(200, call.statusCode(), call.body() + server.output());

            // The trailing space matches the /events path only, not a longer path that starts with
            // it.
            List<String> events = gateway.received().stream().filter(received -> received.startsWith("POST /events "))
                    .collect(Collectors.toList());
            // Exactly one event per call. A second event for the same call would fail here.
            assertEquals(1, events.size(), gateway.received() + server.output());
            assertTrue(events.get(0).contains("\"apiName\":\"PetStore\",\"apiVersion\":\"1.0\",\"httpMethod\":\"GET\""), events.get(0));
            List<String> documents = elasticsearch.documents("gateway_default_analytics");
            assertEquals(1, documents.size(), server.output());
            assertTrue(documents.get(0).contains("\"resourcePath\":\"pets\",\"responseCode\":200"), documents.get(0));
        }
    }

    @Test
    void callSucceedsWhenElasticsearchIsDown() throws Exception {
        try (TestBackend backend = new TestBackend("pets");
                TestServer server = TestServer.start(root, "-a", archive(backend, TestServer.freePort()))) {
            HttpResponse<String> call = call(server);
            assertEquals(200, call.statusCode(), call.body());
            assertTrue(call.body().startsWith("{backend=pets,"), call.body());
            // The failed send is logged while the call still returns 200.
            assertTrue(server.output().contains("Analytics event not sent to Elasticsearch: "), server.output());
        }
    }

    /** Writes settings that enable both destinations and an archive of API PetStore 1.0 routed to the backend. */
    private String archive(TestBackend backend, int elasticsearchPort) throws Exception {
        Files.createDirectories(root.resolve("config"));
        // The port is written quoted, as a YAML string. Both destinations are enabled for every
        // test that uses this archive.
        Files.write(root.resolve("config/system-settings.yml"), ("system:\n  version: \"10.15\"\n"
                + "es_destination:\n  enabled: true\n  host: 127.0.0.1\n  port: \"" + elasticsearchPort + "\"\n"
                + "gateway_destination:\n  enabled: true\n").getBytes(StandardCharsets.UTF_8));
        return new TestArchive().routedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}")
                .write(root.resolve("archive.zip")).toString();
    }

    private HttpResponse<String> call(TestServer server) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(server.url("/gateway/PetStore/1.0/pets"))).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
