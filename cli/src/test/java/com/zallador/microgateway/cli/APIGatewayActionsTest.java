package com.zallador.microgateway.cli;

import static com.zallador.microgateway.server.TestGatewayData.PASSWORD;
import static com.zallador.microgateway.server.TestGatewayData.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.apigateway.server.APIGatewayServer;
import com.zallador.microgateway.server.TestBackend;
import com.zallador.microgateway.server.TestGatewayData;
import com.zallador.microgateway.server.TestServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The actions that read from the API Gateway (its stand-in), through MicrogatewayCli.main.
 */
class APIGatewayActionsTest {

    /**
     * Used as the working directory and MICROGATEWAY_DIR of every CLI child, so relative outputs
     * such as the archive land here.
     */
    @TempDir
    Path root;

    @Test
    void createAssetArchiveWritesAnArchiveThatDeploysAndRoutes() throws Exception {
        // The routed request's body must start with "{backend=pets,", which proves it reached this
        // backend and not some other target.
        try (TestBackend backend = new TestBackend("pets");
                APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), backend.url())) {
            CliRun create = CliRun.run(root, "createAssetArchive", "-gw", TestGatewayData.url(gateway), "-gwu", USER,
                    "-gwp", PASSWORD, "-a", "pets", "-apis", "Pet*", "-pols", "Global log");
            // The test expects "-a pets" to come out as pets.zip in root.
            Path archive = root.resolve("pets.zip");
            assertTrue(create.out.contains("Archive file successfully created: " + archive), create.toString());

            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                assertTrue(server.output().contains("> API \"PetStore 1.0\" successfully deployed"), server.output());
                // The policy selected with "-pols" must deploy in a disabled state.
                assertTrue(server.output().contains("Global policy \"{en=Global log}\" disabled"), server.output());
                HttpClient client = HttpClient.newHttpClient();
                assertTrue(client.send(HttpRequest.newBuilder(URI.create(server.url("/gateway/PetStore/1.0/pets"))).build(),
                        HttpResponse.BodyHandlers.ofString()).body().startsWith("{backend=pets,"));
                // Checks the deployed assets through the server's own REST endpoint as well as its
                // log output.
                assertTrue(client.send(HttpRequest.newBuilder(URI.create(server.url("/rest/microgateway/assets"))).build(),
                        HttpResponse.BodyHandlers.ofString()).body().contains("\"name\": \"Shop\""));
            }
        }
    }

    @Test
    void downloadSettingsWritesTheGatewaySettingsAndAliases() throws Exception {
        // Port 1 is given as the backend because this test never routes a request through it.
        try (APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), "http://127.0.0.1:1")) {
            CliRun download = CliRun.run(root, "downloadSettings", "-gw", TestGatewayData.url(gateway), "-gwu", USER,
                    "-gwp", PASSWORD, "-o", "settings.yml");
            assertTrue(download.out.contains("Settings file created at: " + root.resolve("settings.yml")), download.toString());
            String settings = new String(Files.readAllBytes(root.resolve("settings.yml")), StandardCharsets.UTF_8);
            assertTrue(settings.contains("default_error_message: \"The gateway says no\""), settings);
            assertTrue(settings.contains("native_provider_fault: \"true\""), settings);
            assertTrue(settings.contains("apiKeyHeader: \"x-Gateway-APIKey\""), settings);
            // Matches the exact YAML layout, including indentation and the !<authServerAlias> tag,
            // so any change to the output format fails here.
            assertTrue(settings.contains("auth_servers:\n  - !<authServerAlias>\n    id: \"alias-auth\"\n    name: \"localAuth\""), settings);
        }
    }

    @Test
    void gatewayDownWrongPasswordAndUnknownApiAreReported() throws Exception {
        // A free port has no gateway behind it, and the CLI must report that as status 503 rather
        // than crash.
        String down = "http://127.0.0.1:" + TestServer.freePort();
        CliRun archive = CliRun.run(root, "createAssetArchive", "-gw", down, "-gwu", USER, "-gwp", PASSWORD, "-a", "x", "-apis", "PetStore");
        assertTrue(archive.err.contains("Error during archive creation: API Gateway not active or accessible: status 503, "
                + "errorMessage: server is not active"), archive.toString());
        // A failed action must end the CLI with exit status 1.
        assertEquals(1, archive.exitStatus, archive.toString());

        try (APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), "http://127.0.0.1:1")) {
            String url = TestGatewayData.url(gateway);
            // Only the password differs from the valid call, so the 401 can only come from the
            // credentials.
            CliRun wrong = CliRun.run(root, "createAssetArchive", "-gw", url, "-gwu", USER, "-gwp", "wrong", "-a", "x", "-apis", "PetStore");
            assertTrue(wrong.err.contains("Error during archive creation: API Gateway not active or accessible: status 401, "
                    + "errorMessage: Unauthorized"), wrong.toString());
            CliRun unknown = CliRun.run(root, "createAssetArchive", "-gw", url, "-gwu", USER, "-gwp", PASSWORD, "-a", "x", "-apis", "Nothing");
            assertTrue(unknown.err.contains("Error during archive creation: No APIs, Applications or Policies found. "
                    + "Please specify valid assets"), unknown.toString());
        }
    }
}
