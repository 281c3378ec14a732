package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.apigateway.server.APIGatewayServer;
import com.zallador.microgateway.server.is.PasswordUtil;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Identify-and-access and entry protocol policies decide which calls reach the backend.
 */
class AccessPolicyTest {

    @TempDir
    Path root;

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void httpBasicAuthenticationChecksTheUsersOfTheUserFile() throws Exception {
        Files.createDirectories(root.resolve("config"));
        // The stored hash covers the user name followed by the password, here "alice" + "secret".
        Files.write(root.resolve("config/users.cnf"), ("<Values><record name=\"users\"><record name=\"alice\">"
                + "<value name=\"passHash\">" + PasswordUtil.getPasswordHash("alice" + "secret", "UTF8", null)
                + "</value></record></record></Values>").getBytes(StandardCharsets.UTF_8));
        try (TestBackend backend = new TestBackend("pets")) {
            Path archive = new TestArchive().securedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}", "evaluatePolicy",
                    "IAM", "[{\"templateKey\":\"identificationType\",\"values\":[\"httpBasicAuth\"]}]").write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                // get always sends one header; X-Test only fills that slot, so this call carries
                // no credentials.
                HttpResponse<String> anonymous = get(server, "/gateway/PetStore/1.0/pets", "X-Test", "none");
                assertEquals(401, anonymous.statusCode(), anonymous.body() + server.output());
                // The realm header must match exactly, including the spaces and single quotes.
                assertEquals("Basic Realm = 'Microgateway Server'", anonymous.headers().firstValue("WWW-Authenticate").orElse(null));
                assertTrue(anonymous.body().contains("PetStore"), anonymous.body());

                // A known user with a wrong password is refused like an anonymous call.
                assertEquals(401, get(server, "/gateway/PetStore/1.0/pets", "Authorization", basic("alice:wrong")).statusCode());

                HttpResponse<String> alice = get(server, "/gateway/PetStore/1.0/pets", "Authorization", basic("alice:secret"));
                assertEquals(200, alice.statusCode(), alice.body());
                assertTrue(alice.body().startsWith("{backend=pets,"), alice.body());
            }
        }
    }

    @Test
    void httpBasicAuthenticationIsDelegatedToTheApiGateway() throws Exception {
        try (TestBackend backend = new TestBackend("pets");
                APIGatewayServer gateway = TestGatewayData.start(root.resolve("data"), "http://127.0.0.1:1")) {
            Path archive = new TestArchive().securedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}", "evaluatePolicy",
                    "IAM", "[{\"templateKey\":\"identificationType\",\"values\":[\"httpBasicAuth\"]}]").write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString(), "-gw", TestGatewayData.url(gateway),
                    "-gwu", TestGatewayData.USER, "-gwp", TestGatewayData.PASSWORD)) {
                // With a gateway configured, Basic credentials are checked against the gateway's
                // user instead of a user file.
                assertTrue(server.output().contains("User Authentication: enabled with delegating to API Gateway"), server.output());
                String user = TestGatewayData.USER + ":";
                assertEquals(401, get(server, "/gateway/PetStore/1.0/pets", "Authorization", basic(user + "wrong")).statusCode());
                assertEquals(200, get(server, "/gateway/PetStore/1.0/pets", "Authorization", basic(user + TestGatewayData.PASSWORD)).statusCode());
            }
        }
    }

    @Test
    void apiKeyIdentifiesTheApplicationsRegisteredForTheApi() throws Exception {
        // the application's key
        TestGatewayData.storePasswords(root, Map.of("kiosk.key", "key-123"));
        try (TestBackend backend = new TestBackend("pets")) {
            // The last securedApi argument names the application registered for the API. An
            // unregistered key such as key-456 gives 401.
            Path archive = new TestArchive().application("app-kiosk", "Kiosk", "kiosk.key")
                    .securedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}", "evaluatePolicy", "IAM",
                            "[{\"templateKey\":\"identificationType\",\"values\":[\"apiKey\"]}]", "Application.app-kiosk")
                    .write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                HttpResponse<String> kiosk = get(server, "/gateway/PetStore/1.0/pets", "x-Gateway-APIKey", "key-123");
                assertEquals(200, kiosk.statusCode(), kiosk.body() + server.output());
                assertEquals(401, get(server, "/gateway/PetStore/1.0/pets", "x-Gateway-APIKey", "key-456").statusCode());
            }
        }
    }

    @Test
    void httpsOnlyApiRefusesPlainHttpCalls() throws Exception {
        Path config = Files.createDirectories(root.resolve("config"));
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                config.resolve("keystore.jks").toString(), "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit",
                "-alias", "gateway", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, keytool.waitFor());
        // The system settings point the server at the generated keystore with the same password
        // used by keytool.
        Files.write(config.resolve("system-settings.yml"), ("system:\n  version: \"10.15\"\nkey_store:\n  type: JKS\n  provider: SUN\n"
                + "  location: config/keystore.jks\n  password: changeit\n").getBytes(StandardCharsets.UTF_8));
        // The HTTPS port is chosen before start so the client below knows where to call.
        int httpsPort = TestServer.freePort();
        try (TestBackend backend = new TestBackend("pets")) {
            Path archive = new TestArchive().securedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}",
                    "entryProtocolPolicy", "transport", "[{\"templateKey\":\"protocol\",\"values\":[\"https\"]}]")
                    .write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString(), "-sp", String.valueOf(httpsPort))) {
                HttpResponse<String> plain = get(server, "/gateway/PetStore/1.0/pets", "X-Test", "plain");
                // Plain HTTP to an HTTPS-only API gives 403, not 401.
                assertEquals(403, plain.statusCode(), plain.body() + server.output());
                assertTrue(plain.body().contains("Error Message: API PetStore accepts only [https] calls."), plain.body());

                // The generated keystore also serves as the trust store, which is what makes the
                // self-signed certificate accepted.
                KeyStore trusted = KeyStore.getInstance("JKS");
                try (InputStream in = Files.newInputStream(config.resolve("keystore.jks"))) {
                    trusted.load(in, "changeit".toCharArray());
                }
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(trusted);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, trust.getTrustManagers(), null);
                HttpResponse<String> secure = HttpClient.newBuilder().sslContext(ssl).build().send(HttpRequest.newBuilder(
                        URI.create("https://localhost:" + httpsPort + "/gateway/PetStore/1.0/pets")).build(),
                        HttpResponse.BodyHandlers.ofString());
                assertEquals(200, secure.statusCode(), secure.body());
                assertTrue(secure.body().startsWith("{backend=pets,"), secure.body());
            }
        }
    }

    private HttpResponse<String> get(TestServer server, String path, String header, String value) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(server.url(path))).header(header, value).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static String basic(String credentials) {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
