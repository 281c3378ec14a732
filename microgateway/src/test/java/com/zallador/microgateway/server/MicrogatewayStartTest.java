package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MicrogatewayStartTest {

    @TempDir
    Path root;

    @Test
    void mainIsRefusedAtTheLicence() throws Exception {
        int port = TestServer.freePort();
        // main runs in its own JVM; MICROGATEWAY_DIR points at the empty root, which holds no
        // licence file.
        List<String> command = new ArrayList<>(TestServer.javaCommand(Microgateway.class));
        command.addAll(Arrays.asList("-p", String.valueOf(port)));
        ProcessBuilder builder = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true);
        builder.environment().put("MICROGATEWAY_DIR", root.toString());
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The process must end within 60 s, since the start is refused.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));

        assertTrue(output.contains(">>> Microgateway server not started <<<"), output);
        assertTrue(output.contains("Invalid license file"), output);
        // A refused start writes no gw.<port>.alive file.
        assertFalse(Files.exists(root.resolve("gw." + port + ".alive")));
    }

    /** The encoded password written into the config file leaves its other text as it was, on any host charset. */
    @Test
    void mainEncodesTheConfigPasswordAndKeepsTheFilesText() throws Exception {
        // The non-ASCII comment is written as UTF-8 bytes.
        Path config = Files.write(root.resolve("config.yml"),
                "# Grüße\nadmin_api:\n  user: admin\n  password: secret\n".getBytes(StandardCharsets.UTF_8));
        List<String> command = new ArrayList<>(TestServer.javaCommand(Microgateway.class));
        // Index 1 puts the option before the class name, as a JVM option, so the host charset
        // differs from the file's.
        command.add(1, "-Dfile.encoding=ISO-8859-1");
        command.addAll(Arrays.asList("-p", String.valueOf(TestServer.freePort()), "-c", config.toString()));
        ProcessBuilder builder = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true);
        builder.environment().put("MICROGATEWAY_DIR", root.toString());
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);

        String written = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Read back as UTF-8, the comment must be unchanged while the password becomes a quoted
        // {encoded} value.
        assertTrue(written.startsWith("# Grüße\n") && written.contains("  password: \"{encoded}\""), written);
    }

    @Test
    void startedServerAnswersAdminStatus() throws Exception {
        try (TestServer server = TestServer.start(root)) {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create(server.url("/rest/microgateway/status"))).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode(), response.body());
        }
    }
}
