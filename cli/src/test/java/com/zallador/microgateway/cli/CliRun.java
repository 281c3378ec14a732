package com.zallador.microgateway.cli;

import com.zallador.microgateway.server.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs MicrogatewayCli.main in a child JVM (it ends with System.exit) with the given
 * root dir, and keeps its exit status and output.
 */
final class CliRun {

    final int exitStatus;
    final String out;
    final String err;

    private CliRun(int exitStatus, String out, String err) {
        this.exitStatus = exitStatus;
        this.out = out;
        this.err = err;
    }

    /**
     * Arguments follow the java command unchanged; cli.out and cli.err in root are overwritten by
     * each run.
     */
    static CliRun run(Path root, String... args) throws Exception {
        List<String> command = new ArrayList<>(TestServer.javaCommand(MicrogatewayCli.class));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(root.toFile())
                .redirectOutput(root.resolve("cli.out").toFile()).redirectError(root.resolve("cli.err").toFile());
        builder.environment().put("MICROGATEWAY_DIR", root.toString());
        Process process = builder.start();
        // A CLI that has not ended within 120 seconds is killed, and the test fails instead of
        // hanging.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("CLI did not end: " + command);
        }
        // exitValue() may only be read here because the process is known to have ended.
        return new CliRun(process.exitValue(), read(root.resolve("cli.out")), read(root.resolve("cli.err")));
    }

    private static String read(Path file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "exit " + exitStatus + "\nout:\n" + out + "\nerr:\n" + err;
    }
}
