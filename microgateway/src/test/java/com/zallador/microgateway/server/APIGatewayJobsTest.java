package com.zallador.microgateway.server;

import static com.zallador.microgateway.server.TestGatewayData.PASSWORD;
import static com.zallador.microgateway.server.TestGatewayData.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.apigateway.server.APIGatewayServer;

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
 * The server's jobs with the API Gateway (its stand-in): downloads at start, registration and
 * application synchronisation.
 */
class APIGatewayJobsTest {

    @TempDir
    Path root;

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void startDownloadsTheSelectedAssetsAndTheSettings() throws Exception {
        try (TestBackend backend = new TestBackend("pets");
                APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), backend.url())) {
            // The config selects API PetStore and application Shop for download, with the settings
            // download switched on.
            Path config = Files.write(root.resolve("config.yml"), ("api_gateway:\n  url: " + TestGatewayData.url(gateway)
                    + "\n  user: " + USER + "\n  password: " + PASSWORD + "\n  download_settings: true\n"
                    + "downloads:\n  apis: PetStore\n  applications: Shop\n").getBytes(StandardCharsets.UTF_8));
            try (TestServer server = TestServer.start(root, "-c", config.toString())) {
                // This is checked right after start without waiting, so the downloads and the
                // deployment must be finished when start returns.
                assertTrue(server.output().contains("> API \"PetStore 1.0\" successfully deployed"), server.output());
                assertTrue(get(server, "/gateway/PetStore/1.0/pets").startsWith("{backend=pets,"));
                assertTrue(get(server, "/rest/microgateway/assets").contains("\"name\": \"Shop\""));
                // Downloaded settings appear on the settings endpoint; nativeProviderFault is
                // asserted as the string "true".
                assertTrue(get(server, "/rest/microgateway/settings").contains("\"defaultErrorMessage\": \"The gateway says no\""));
                assertTrue(get(server, "/rest/microgateway/settings").contains("\"nativeProviderFault\": \"true\""));
            }
        }
    }

    @Test
    void startFailsWhenTheGatewayIsDownOrRefusesThePassword() throws Exception {
        String down = "http://127.0.0.1:" + TestServer.freePort();
        // A failed settings or API download makes start throw instead of leaving a server running.
        // The message carries the status and the errorMessage.
        IllegalStateException notRunning = assertThrows(IllegalStateException.class,
                () -> TestServer.start(root, "-gw", down, "-gwu", USER, "-gwp", PASSWORD, "-ds", "true"));
        assertTrue(notRunning.getMessage().contains("Error occurred when downloading settings: API Gateway not active or accessible: "
                + "status 503, errorMessage: server is not active"), notRunning.getMessage());

        try (APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), "http://127.0.0.1:1")) {
            IllegalStateException refused = assertThrows(IllegalStateException.class, () -> TestServer.start(root,
                    "-gw", TestGatewayData.url(gateway), "-gwu", USER, "-gwp", "wrong", "-apis", "PetStore"));
            assertTrue(refused.getMessage().contains("API Gateway not active or accessible: status 401, errorMessage: Unauthorized"),
                    refused.getMessage());
        }
    }

    @Test
    void serverRegistersSendsItsAssetsAndHeartbeatsAndDeregistersAtStop() throws Exception {
        Path archive = new TestArchive().routedApi("Orders", "2", "http://127.0.0.1:1/").write(root.resolve("archive.zip"));
        // The property is JVM-wide, so the finally block clears it for the other tests.
        System.setProperty(TestServer.HEARTBEAT_POLLS, "2");
        try (APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), "http://127.0.0.1:1");
                TestServer server = TestServer.start(root, "-a", archive.toString(),
                        "-gw", TestGatewayData.url(gateway), "-gwu", USER, "-gwp", PASSWORD)) {
            // The received list is read only after the first heartbeat, and the assertions expect
            // the registration and assets calls to be in it by then.
            await(() -> String.join("\n", gateway.received()).contains("/heartbeat {}"));
            String received = String.join("\n", gateway.received());
            assertTrue(received.contains("POST /microgateways {") && received.contains("\"httpPort\":\"" + server.port() + "\""), received);
            // (?s) lets .* cross line breaks, and the leading greedy .* takes the last match. For
            // example, "POST /microgateways/abc/assets {..}" yields "abc". If nothing matches,
            // replaceAll returns the whole text and the checks below fail.
            String id = received.replaceAll("(?s).*POST /microgateways/([^/]+)/assets .*", "$1");
            // Checked per call, so apiName must appear in the assets call itself, not just
            // anywhere in the joined text.
            assertTrue(gateway.received().stream().anyMatch(call -> call.startsWith("POST /microgateways/" + id + "/assets ")
                    && call.contains("\"apiName\": \"Orders\"")), received);
            assertTrue(received.contains("POST /microgateways/" + id + "/heartbeat {}"), received);
            await(() -> server.output().contains("Microgateway --> API Gateway registration: established"));

            // Deleting the alive file stops the server, and the deregistration must have been sent
            // before the process ends.
            Files.delete(server.aliveFile());
            assertTrue(server.waitForEnd(30));
            // contains on the list needs an equal element: the path followed by a space, with an
            // empty body.
            assertTrue(gateway.received().contains("DELETE /microgateways/" + id + " "), gateway.received().toString());
        } finally {
            System.clearProperty(TestServer.HEARTBEAT_POLLS);
        }
    }

    @Test
    void applicationsChangedOnTheGatewayReachTheRunningServer() throws Exception {
        Path data = root.resolve("data");
        // Shop's first and second API key
        TestGatewayData.storePasswords(root, Map.of("shop.key1", "key-1", "shop.key2", "key-2"));
        // The policy's IAM stage points to the API key identification and its routing stage to
        // pa-pets.
        try (TestBackend backend = new TestBackend("pets");
                APIGatewayServer gateway = TestGatewayData.start(data, backend.url())) {
            TestGatewayData.put(data, "policies/petstore.json", "{\"id\":\"pol-pets\",\"names\":{\"en\":\"PetStore policy\"},"
                    + "\"policyActions\":[\"pa-key\",\"pa-pets\"],\"policyEnforcements\":[{\"stageKey\":\"IAM\","
                    + "\"enforcements\":[{\"enforcementObjectId\":\"pa-key\"}]},{\"stageKey\":\"routing\","
                    + "\"enforcements\":[{\"enforcementObjectId\":\"pa-pets\"}]}]}");
            TestGatewayData.put(data, "policyActions/key.json", "{\"id\":\"pa-key\",\"names\":{\"en\":\"Identify\"},"
                    + "\"templateKey\":\"evaluatePolicy\",\"parameters\":[{\"templateKey\":\"identificationType\",\"values\":[\"apiKey\"]}]}");
            TestGatewayData.put(data, "applications/shop.json", shop("Shop", 1000, "shop.key1"));
            try (TestServer server = TestServer.start(root, "-gw", TestGatewayData.url(gateway), "-gwu", USER, "-gwp", PASSWORD,
                    "-apis", "PetStore", "-as", "true", "-asv", "all", "-asi", "1")) {
                await(() -> get(server, "/rest/microgateway/assets").contains("\"name\": \"Shop\""));
                assertTrue(gateway.received().contains("GET /strategies/_search?ids=str-shop&includeSecrets=true "));
                await(() -> callWithKey(server, "key-1") == 200);

                // Kiosk is added, and Shop gets a new name, a later lastUpdated and the second key
                // handle.
                TestGatewayData.put(data, "applications/kiosk.json", TestGatewayData.application("app-kiosk", "Kiosk", 2000));
                TestGatewayData.put(data, "applications/shop.json", shop("Shop 2", 3000, "shop.key2"));
                await(() -> get(server, "/rest/microgateway/assets").contains("\"name\": \"Kiosk\"")
                        && get(server, "/rest/microgateway/assets").contains("\"name\": \"Shop 2\""));
                // After synchronisation the new key is accepted and the old one refused.
                assertEquals(200, callWithKey(server, "key-2"));
                assertEquals(401, callWithKey(server, "key-1"));

                Files.delete(data.resolve("applications/kiosk.json"));
                // Plain "Kiosk" is matched, so no trace of the deleted application may remain.
                await(() -> !get(server, "/rest/microgateway/assets").contains("Kiosk"));
            }
        }
    }

    /** Application Shop with the API key that the password store holds under the given handle. */
    private static String shop(String name, long lastUpdated, String keyHandle) {
        // "}$" replaces only the closing brace at the very end of the JSON, adding the key fields
        // inside the top-level object. Both the key mask and the access key refer to the same
        // handle.
        return TestGatewayData.application("app-shop", name, lastUpdated).replaceFirst("}$", ",\"apiKeyMask\":{\"handle\":\""
                + keyHandle + "\"},\"accessTokens\":{\"apiAccessKey\":{\"apiAccessKey\":{\"handle\":\"" + keyHandle + "\"}}}}");
    }

    private int callWithKey(TestServer server, String key) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(server.url("/gateway/PetStore/1.0/pets"))).header("x-Gateway-APIKey", key).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    private String get(TestServer server, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(server.url(path))).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Polls every 200 ms for up to 30 s. An exception thrown by the condition ends the wait at
     * once instead of being retried.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in 30 s");
            Thread.sleep(200);
        }
    }
}
