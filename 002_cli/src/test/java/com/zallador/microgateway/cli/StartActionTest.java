package com.zallador.microgateway.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.microgateway.server.TestServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartActionTest {

    @TempDir
    Path root;

    @Test
    void startWithMissingArchiveIsRefused() throws Exception {
        String archive = root.resolve("missing.zip").toString();
        CliRun run = CliRun.run(root, "start", "-p", String.valueOf(TestServer.freePort()), "-a", archive);

        assertEquals(1, run.exitStatus, run.toString());
        assertTrue(run.err.contains("Not a valid archive file specified: " + archive), run.toString());
    }
}
