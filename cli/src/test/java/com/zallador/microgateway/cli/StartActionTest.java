package com.zallador.microgateway.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.microgateway.server.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartActionTest {

    @TempDir
    Path root;

    @Test
    void aliveFileOfADeadServerIsDeletedAndStartWithMissingArchiveIsRefused() throws Exception {
        // An alive file for a free port and an archive path that does not exist.
        int port = TestServer.freePort();
        Path aliveFile = Files.createFile(root.resolve("gw." + port + ".alive"));
        String archive = root.resolve("missing.zip").toString();
        CliRun run = CliRun.run(root, "start", "-p", String.valueOf(port), "-a", archive);

        // Start first deletes the alive file of the dead server, then refuses the missing archive
        // with status 1.
        assertEquals(1, run.exitStatus, run.toString());
        assertTrue(run.err.contains("Server file present but server apparently not active"), run.toString());
        assertFalse(Files.exists(aliveFile));
        assertTrue(run.err.contains("Not a valid archive file specified: " + archive), run.toString());
    }
}
