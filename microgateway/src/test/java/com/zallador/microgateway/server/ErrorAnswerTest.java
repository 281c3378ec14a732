package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * API errors answer as the faults settings say: the default error message in the call's format,
 * or the backend's own answer with native_provider_fault.
 */
class ErrorAnswerTest {

    @TempDir
    Path root;

    @Test
    void backendErrorIsAnsweredWithTheDefaultMessageInTheCallsFormat() throws Exception {
        // Empty settings leave only the system version, so no faults section applies and the
        // default error message is expected.
        HttpResponse<String> answer = callTeapot("");
        assertEquals(418, answer.statusCode(), answer.body());
        assertEquals("application/json", answer.headers().firstValue("Content-Type").orElse(null));
        // Time and date change per call and are matched as digit patterns; the double space before
        // "Client IP" and the empty User and Application are part of the expected text.
        assertTrue(answer.body().matches("\\{\"error\":\"API Gateway encountered an error. Error Message: java.lang.Exception: "
                + "Native service call failed with HTTP status 418. Request Details: Service - PetStore, Operation - teapot, "
                + "Invocation Time:\\d\\d:\\d\\d:\\d\\d, Date:\\d{4}-\\d\\d-\\d\\d,  Client IP - 127.0.0.1, User -  and Application:\"}"),
                answer.body());
    }

    @Test
    void nativeProviderFaultPassesTheBackendsAnswer() throws Exception {
        // With native_provider_fault set, the backend's 418 body and its text/plain type replace
        // the JSON error.
        HttpResponse<String> answer = callTeapot("faults:\n  native_provider_fault: \"true\"\n");
        assertEquals(418, answer.statusCode(), answer.body());
        assertEquals("text/plain", answer.headers().firstValue("Content-Type").orElse(null));
        assertTrue(answer.body().startsWith("{backend=pets,"), answer.body());
    }

    /** Calls API PetStore 1.0 routed to a backend that answers 418, with the given settings, as a JSON call. */
    private HttpResponse<String> callTeapot(String settings) throws Exception {
        Files.createDirectories(root.resolve("config"));
        // The version line always comes first, so the settings text must start at a top-level key.
        Files.write(root.resolve("config/system-settings.yml"), ("system:\n  version: \"10.15\"\n" + settings).getBytes(StandardCharsets.UTF_8));
        try (TestBackend backend = new TestBackend("pets", 418);
                TestServer server = TestServer.start(root, "-a", new TestArchive().routedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}")
                        .write(root.resolve("archive.zip")).toString())) {
            // Accept application/json selects the JSON form of the default error message.
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url("/gateway/PetStore/1.0/teapot")))
                    .header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString());
        }
    }
}
