package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundTerminateException;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GatewayRoutingTest {

    @TempDir
    Path root;

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void getAndPostReachTheBackendAndItsAnswerComesBack() throws Exception {
        try (TestBackend backend = new TestBackend("pets")) {
            // The resource path is appended after /v2, so /gateway/PetStore/1.0/pets/1?color=red
            // reaches the backend as /v2/pets/1?color=red.
            Path archive = new TestArchive().routedApi("PetStore", "1.0", backend.url() + "/v2/${sys:resource_path}")
                    .write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                HttpResponse<String> get = client.send(HttpRequest.newBuilder(
                        URI.create(server.url("/gateway/PetStore/1.0/pets/1?color=red"))).header("X-Test", "hello").build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals(200, get.statusCode(), get.body() + server.output());
                // The backend echoes method, URI, body and the X-Test header it got, so this shows
                // the header and query pass through.
                assertEquals("{backend=pets, body=, method=GET, uri=/v2/pets/1?color=red, x-test=hello}", get.body());
                // Headers of the backend's answer come back to the client.
                assertEquals("pets", get.headers().firstValue("X-Backend").orElse(null));

                HttpResponse<String> post = client.send(HttpRequest.newBuilder(
                        URI.create(server.url("/gateway/PetStore/1.0/pets"))).POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"rex\"}"))
                        .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
                assertEquals(200, post.statusCode(), post.body());
                // x-test=null shows the header of the earlier GET is not carried over to this
                // call.
                assertEquals("{backend=pets, body={\"name\":\"rex\"}, method=POST, uri=/v2/pets, x-test=null}", post.body());

                // a body of unknown length is sent chunked
                HttpResponse<String> chunked = client.send(HttpRequest.newBuilder(URI.create(server.url("/gateway/PetStore/1.0/pets")))
                        .POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream("{\"name\":\"max\"}".getBytes(StandardCharsets.UTF_8))))
                        .build(), HttpResponse.BodyHandlers.ofString());
                // An input-stream body has no known length, yet the backend still gets it whole.
                assertEquals("{backend=pets, body={\"name\":\"max\"}, method=POST, uri=/v2/pets, x-test=null}", chunked.body());
            }
        }
    }

    @Test
    void eachApiIsRoutedToItsOwnBackendAlsoThroughAnEndpointAlias() throws Exception {
        // Kept out of try-with-resources because the test closes it itself partway through.
        TestBackend orders = new TestBackend("orders");
        try (TestBackend pets = new TestBackend("pets")) {
            // The alias is added before the API that names it as ${ordersBackend}.
            Path archive = new TestArchive().routedApi("PetStore", "1.0", pets.url() + "/${sys:resource_path}")
                    .endpointAlias("ordersBackend", orders.url())
                    .routedApi("Orders", "2", "${ordersBackend}/${sys:resource_path}").write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                assertTrue(get(server, "/gateway/PetStore/1.0/pets").body().startsWith("{backend=pets,"));
                assertTrue(get(server, "/gateway/Orders/2/list").body().startsWith("{backend=orders,"));

                HttpResponse<String> unknown = get(server, "/gateway/Unknown/1.0/pets");
                assertEquals(404, unknown.statusCode());
                assertTrue(unknown.body().contains("Service not found"), unknown.body());

                // With the backend gone, the call cannot connect and the gateway answers 502.
                orders.close();
                HttpResponse<String> down = get(server, "/gateway/Orders/2/list");
                assertEquals(502, down.statusCode(), down.body());
            }
        }
    }

    @Test
    void cookieOfABackendAnswerIsNotSentOnLaterCalls() throws Exception {
        // Port 0 takes any free port; the backend sets a cookie on every answer.
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", exchange -> {
            // A missing Cookie header turns into the text "null".
            byte[] answer = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "session=first; Path=/");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        backend.start();
        try {
            Path archive = new TestArchive().routedApi("PetStore", "1.0", "http://127.0.0.1:" + backend.getAddress().getPort()
                    + "/${sys:resource_path}").write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                // Every call must arrive without a cookie, not only the first, so no cookie is
                // kept between calls.
                for (int i = 0; i < 30; i++) {
                    assertEquals("null", get(server, "/gateway/PetStore/1.0/pets").body());
                }
            }
        } finally {
            backend.stop(0);
        }
    }

    @Test
    void unsupportedPolicyActionIsRefusedAtStart() throws Exception {
        // teleportRouting is no known template key: the API is refused with a message, start goes
        // on and its path answers 404.
        Path archive = new TestArchive().api("PetStore", "1.0", "teleportRouting", "http://127.0.0.1:1/")
                .write(root.resolve("archive.zip"));
        try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
            assertTrue(server.output().contains("API \"PetStore 1.0\" could not be deployed. Unsupported policies used:"),
                    server.output());
            assertEquals(404, get(server, "/gateway/PetStore/1.0/pets").statusCode());
        }
    }

    @Test
    void archiveNamingMissingAssetStopsTheStart() throws Exception {
        // Null JSON lists the policy in the ACDL but writes no file for it, so the import fails
        // and start throws.
        Path archive = new TestArchive().asset("Policy", "missing", null).write(root.resolve("archive.zip"));
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> TestServer.start(root, "-a", archive.toString()));
        assertTrue(e.getMessage().contains("BadRequestException: " + AssetNotFoundTerminateException.class.getName()),
                e.getMessage());
    }

    @Test
    void apiWhoseDependencyIsMissingFromTheArchiveFailsAlone() throws Exception {
        try (TestBackend backend = new TestBackend("pets")) {
            // Orders-2 depends on Policy.pol-gone, which is never added; only Orders fails while
            // PetStore still deploys.
            Path archive = new TestArchive().asset("API", "Orders-2", "{\"id\":\"Orders-2\",\"apiName\":\"Orders\",\"apiVersion\":\"2\","
                    + "\"apiDefinition\":{\"type\":\"rest\"}}", "Policy.pol-gone")
                    .routedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}").write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                assertEquals(200, get(server, "/gateway/PetStore/1.0/pets").statusCode(), server.output());
                assertEquals(404, get(server, "/gateway/Orders/2/list").statusCode());
            }
        }
    }

    private HttpResponse<String> get(TestServer server, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(server.url(path))).build(), HttpResponse.BodyHandlers.ofString());
    }
}
