package com.zallador.microgateway.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stores imported at start are used for outbound TLS, and a keystore that cannot be used stops
 * the start.
 */
class KeyAndTruststoreTest {

    /**
     * One password for every store, key and import option; keytool adds it to every command.
     */
    private static final String PASSWORD = "changeit";

    @TempDir
    Path root;

    @Test
    void httpsBackendIsTrustedThroughAnImportedTruststore() throws Exception {
        // a CA, a backend key it signs, and an API Gateway installation's truststore with the CA
        Path gateway = root.resolve("gateway/common/conf");
        // bc:c marks the certificate as a CA, so certificates it signs can chain to it.
        keytool("-genkeypair", "-alias", "ca", "-keystore", "ca.jks", "-dname", "CN=Test CA", "-ext", "bc:c");
        keytool("-exportcert", "-alias", "ca", "-keystore", "ca.jks", "-rfc", "-file", "ca.pem");
        // The truststore sits under gateway/common/conf, where -gwd with -itf trust.jks finds it
        // in this test.
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.pem", "-keystore", gateway.resolve("trust.jks").toString());
        keytool("-genkeypair", "-alias", "backend", "-keystore", "backend.jks", "-dname", "CN=127.0.0.1");
        keytool("-certreq", "-alias", "backend", "-keystore", "backend.jks", "-file", "backend.csr");
        keytool("-gencert", "-alias", "ca", "-keystore", "ca.jks", "-infile", "backend.csr", "-outfile", "backend.pem",
                "-ext", "SAN=ip:127.0.0.1", "-rfc");
        // The CA must be in backend.jks before the signed reply is imported, or keytool cannot
        // build its chain.
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "ca.pem", "-keystore", "backend.jks");
        keytool("-importcert", "-alias", "backend", "-file", "backend.pem", "-keystore", "backend.jks");

        HttpsServer backend = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.setHttpsConfigurator(new HttpsConfigurator(sslContext(root.resolve("backend.jks"))));
        backend.createContext("/", exchange -> {
            byte[] answer = ("secure " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        backend.start();
        // a backend with a self-signed certificate that is not in the truststore
        keytool("-genkeypair", "-alias", "self", "-keystore", "self.jks", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1");
        HttpsServer untrusted = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        untrusted.setHttpsConfigurator(new HttpsConfigurator(sslContext(root.resolve("self.jks"))));
        untrusted.createContext("/", exchange -> {
            // Length -1 sends no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        untrusted.start();
        // The config directory already exists because keytool creates it.
        Files.write(root.resolve("config/system-settings.yml"), "system:\n  version: \"10.15\"\n".getBytes(StandardCharsets.UTF_8));
        try {
            Path archive = new TestArchive().routedApi("PetStore", "1.0",
                    "https://127.0.0.1:" + backend.getAddress().getPort() + "/${sys:resource_path}")
                    .routedApi("Untrusted", "1.0", "https://127.0.0.1:" + untrusted.getAddress().getPort() + "/${sys:resource_path}")
                    .write(root.resolve("archive.zip"));
            // -gwd names the installation, -itf the truststore file in its common/conf, -itp its
            // password.
            try (TestServer server = TestServer.start(root, "-a", archive.toString(), "-gwd", root.resolve("gateway").toString(),
                    "-itf", "trust.jks", "-itp", PASSWORD)) {
                assertTrue(server.output().contains("Certificates imported to Microgateway truststore"), server.output());
                String settings = new String(Files.readAllBytes(root.resolve("config/system-settings.yml")), StandardCharsets.UTF_8);
                // Settings now point at the imported config/truststore.jks with an encoded
                // password, and the plain password must be gone.
                assertTrue(settings.contains("config/truststore.jks") && settings.contains("{encoded}"), settings);
                assertFalse(settings.contains(PASSWORD), settings);

                HttpResponse<String> pets = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(server.url("/gateway/PetStore/1.0/pets"))).build(), HttpResponse.BodyHandlers.ofString());
                assertEquals(200, pets.statusCode(), pets.body() + server.output());
                assertEquals("secure /pets", pets.body());
                HttpResponse<String> refused = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(server.url("/gateway/Untrusted/1.0/pets"))).build(), HttpResponse.BodyHandlers.ofString());
                // The handshake with the untrusted backend fails and the gateway answers 500
                // naming SSLHandshakeException.
                assertEquals(500, refused.statusCode(), refused.body());
                assertTrue(refused.body().contains("SSLHandshakeException"), refused.body());
            }
        } finally {
            backend.stop(0);
            untrusted.stop(0);
        }
    }

    @Test
    void keystoreWithWrongPasswordOrWithoutTheKeyAliasStopsTheStart() throws Exception {
        // The path is relative to root, since keytool runs there.
        keytool("-genkeypair", "-alias", "gateway", "-keystore", "config/keystore.jks", "-dname", "CN=localhost");
        // One HTTPS port serves all three starts.
        String httpsPort = String.valueOf(TestServer.freePort());
        settings("wrong");
        // A wrong store password fails the keystore load and so the start.
        IllegalStateException wrong = assertThrows(IllegalStateException.class, () -> TestServer.start(root, "-sp", httpsPort));
        assertTrue(wrong.getMessage().contains("Keystore was tampered with, or password was incorrect"), wrong.getMessage());

        settings(PASSWORD);
        // key_alias names an alias the keystore lacks, which also stops the start.
        Path config = Files.write(root.resolve("config.yml"), "ports:\n  key_alias: missing\n".getBytes(StandardCharsets.UTF_8));
        IllegalStateException alias = assertThrows(IllegalStateException.class,
                () -> TestServer.start(root, "-sp", httpsPort, "-c", config.toString()));
        assertTrue(alias.getMessage().contains("Keystore alias \"missing\" not found or error accessing keystore"), alias.getMessage());

        // importing a keystore that holds the key adds it to the server's keystore
        keytool("-genkeypair", "-alias", "missing", "-keystore", "gateway/common/conf/other.jks", "-dname", "CN=localhost");
        // a key with a password of its own is left out with a warning
        keytool("-genkeypair", "-alias", "own", "-keystore", "gateway/common/conf/other.jks", "-dname", "CN=own");
        // The key of "own" gets a password other than the store's, so -ikp alone cannot open it.
        keytool("-keypasswd", "-alias", "own", "-keypass", PASSWORD, "-new", "ownpass", "-keystore", "gateway/common/conf/other.jks");
        try (TestServer server = TestServer.start(root, "-sp", httpsPort, "-c", config.toString(),
                "-gwd", root.resolve("gateway").toString(), "-ikf", "other.jks", "-ikp", PASSWORD)) {
            assertTrue(server.output().contains("KeyEntries imported to Microgateway keystore"), server.output());
            assertTrue(server.output().contains("key own could not be imported"), server.output());
        }
    }

    private void settings(String keystorePassword) throws Exception {
        // Type JKS and provider SUN match the stores keytool writes.
        Files.write(root.resolve("config/system-settings.yml"), ("system:\n  version: \"10.15\"\nkey_store:\n  type: JKS\n"
                + "  provider: SUN\n  location: config/keystore.jks\n  password: " + keystorePassword + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs keytool in the root dir on JKS stores with one password for stores and keys. */
    private void keytool(String... args) throws Exception {
        // keytool writes relative to root, so these directories must exist before it runs.
        Files.createDirectories(root.resolve("config"));
        Files.createDirectories(root.resolve("gateway/common/conf"));
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(Arrays.asList(args));
        command.addAll(List.of("-storepass", PASSWORD, "-storetype", "JKS"));
        // Only new keys get the shared key password and RSA.
        if (args[0].equals("-genkeypair")) {
            command.addAll(List.of("-keypass", PASSWORD, "-keyalg", "RSA"));
        }
        // Merged output is read fully before waitFor so keytool cannot block on a full pipe; a
        // non-zero exit fails the test with that output.
        Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Server-side context: key managers only, default trust managers and randomness.
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
