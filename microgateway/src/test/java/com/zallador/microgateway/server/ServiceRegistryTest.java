package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.registry.server.RegistryServer;

import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deployed APIs are published to the service registries (the registry stand-in) at start and
 * removed at stop; a registry that is down does not stop the gateway.
 */
class ServiceRegistryTest {

    @TempDir
    Path root;

    @Test
    void deployedApisAreRegisteredAtStartAndRemovedAtStop() throws Exception {
        // Port 1 is never called; only the registration is checked.
        Path archive = new TestArchive().routedApi("PetStore", "1.0", "http://127.0.0.1:1/").write(root.resolve("archive.zip"));
        try (RegistryServer registry = new RegistryServer(0)) {
            String url = "http://127.0.0.1:" + registry.port();
            // Two registries, eureka and serviceConsul, both served by one registry server;
            // publish names both.
            Path config = Files.write(root.resolve("config.yml"), ("service_registries:\n  discovery:\n    kind: eureka\n    url: " + url
                    + "/eureka\n  catalog:\n    kind: serviceConsul\n    url: " + url + "\npublish:\n  registries:\n  - discovery\n  - catalog\n")
                    .getBytes(StandardCharsets.UTF_8));
            try (TestServer server = TestServer.start(root, "-a", archive.toString(), "-c", config.toString())) {
                // Ids and endpoints are built from the local host name and the server's port.
                String host = InetAddress.getLocalHost().getHostName();
                String endpoint = "http://" + host + ":" + server.port() + "/gateway/PetStore/1.0";
                String id = host + ":" + server.port() + ":PetStore-1.0";
                // Registration happens after start, so the test polls for it.
                await(() -> registry.registered().size() == 2);
                // The eureka key carries the app name PetStore-1.0 and the instance id, the consul
                // key only the id.
                assertEquals(Map.of("eureka PetStore-1.0 " + id, endpoint, "consul " + id, endpoint), registry.registered(), server.output());

                // Deleting the alive file stops the server, and its registrations must be removed
                // by then.
                Files.delete(server.aliveFile());
                assertTrue(server.waitForEnd(30));
                assertEquals(Map.of(), registry.registered(), server.output());
            }
        }
    }

    @Test
    void aRegistryThatIsDownIsLoggedAndCallsStillPass() throws Exception {
        try (TestBackend backend = new TestBackend("pets")) {
            Path archive = new TestArchive().routedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}").write(root.resolve("archive.zip"));
            // A free port has no listener, so publishing meets a refused connection.
            Path config = Files.write(root.resolve("config.yml"), ("service_registries:\n  catalog:\n    kind: serviceConsul\n    url: http://127.0.0.1:"
                    + TestServer.freePort() + "\n").getBytes(StandardCharsets.UTF_8));
            // -sr picks the registry by name instead of the publish section.
            try (TestServer server = TestServer.start(root, "-a", archive.toString(), "-c", config.toString(), "-sr", "catalog")) {
                await(() -> server.output().contains("> Warning: Service registry \"catalog\": publishing API \"PetStore-1.0\" failed with java.net.ConnectException"));
                HttpResponse<String> call = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url("/gateway/PetStore/1.0/pets"))).build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals(200, call.statusCode(), call.body());
            }
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 200 ms for up to 30 s; a condition already met costs no wait.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in 30 s");
            Thread.sleep(200);
        }
    }
}
