package com.zallador.microgateway.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.microgateway.server.TestArchive;
import com.zallador.microgateway.server.TestBackend;
import com.zallador.microgateway.server.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The actions that talk to a running server, through MicrogatewayCli.main.
 */
class ServerActionsTest {

    @TempDir
    Path root;

    /**
     * One server runs from an archive routing PetStore to a test backend; each CLI action then
     * targets its port.
     */
    @Test
    void statusAssetsSettingsAndStopShowTheRunningServer() throws Exception {
        try (TestBackend backend = new TestBackend("pets")) {
            Path archive = new TestArchive().routedApi("PetStore", "1.0", backend.url() + "/${sys:resource_path}")
                    .write(root.resolve("archive.zip"));
            try (TestServer server = TestServer.start(root, "-a", archive.toString())) {
                String port = String.valueOf(server.port());

                // Status takes no port; it finds the server through a gw.<port>.alive file in the
                // root.
                CliRun status = CliRun.run(root, "status");
                assertEquals(0, status.exitStatus, status.toString());
                // The CLI reports on stderr, not stdout.
                assertTrue(status.err.contains("Server active on port " + port), status.toString());

                CliRun assets = CliRun.run(root, "assets", "-p", port);
                assertTrue(assets.err.contains("PetStore"), assets.toString());
                // With -v the raw JSON is printed instead of the summary.
                CliRun rawAssets = CliRun.run(root, "assets", "-p", port, "-v");
                assertTrue(rawAssets.err.contains("\"apiName\": \"PetStore\""), rawAssets.toString());

                CliRun settings = CliRun.run(root, "settings", "-p", port);
                assertTrue(settings.err.contains("Microgateway Settings"), settings.toString());

                // Start on a port already in use by the server is refused with status 1.
                CliRun start = CliRun.run(root, "start", "-p", port);
                assertEquals(1, start.exitStatus, start.toString());
                assertTrue(start.err.contains("Server already active"), start.toString());

                CliRun stop = CliRun.run(root, "stop", "-p", port);
                assertTrue(stop.err.contains("Server shutdown initiated"), stop.toString());
                // Stop only initiates shutdown, so the test waits for the server to end before
                // checking that its alive file is gone.
                assertTrue(server.waitForEnd(30));
                assertFalse(Files.exists(server.aliveFile()));
            }
        }
    }

    @Test
    void statusWithoutServerAndWithDeadServer() throws Exception {
        CliRun none = CliRun.run(root, "status");
        // Status exit codes: 2 when no alive file exists, 3 when one exists but nothing answers on
        // its port.
        assertEquals(2, none.exitStatus, none.toString());
        assertTrue(none.err.contains("No server active"), none.toString());

        int port = TestServer.freePort();
        // An alive file naming a free port stands for a server that died without cleaning up.
        Files.createFile(root.resolve("gw." + port + ".alive"));
        CliRun dead = CliRun.run(root, "status");
        assertEquals(3, dead.exitStatus, dead.toString());
        assertTrue(dead.err.contains("Server not responding on port " + port), dead.toString());

        CliRun assets = CliRun.run(root, "assets", "-p", String.valueOf(port));
        assertTrue(assets.err.contains("server is not active"), assets.toString());
    }

    @Test
    void stopWithoutPortPrintsUsage() throws Exception {
        CliRun stop = CliRun.run(root, "stop");
        assertEquals(1, stop.exitStatus, stop.toString());
        // The message may go to either stream, so both are joined before checking.
        assertTrue((stop.out + stop.err).contains("No port given"), stop.toString());
        assertTrue((stop.out + stop.err).contains("usage: microgateway stop"), stop.toString());
    }
}
