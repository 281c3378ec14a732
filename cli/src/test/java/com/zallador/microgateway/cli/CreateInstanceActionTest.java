package com.zallador.microgateway.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the createInstance action on a temporary installation, then checks the archive's exact
 * entry set and the content of two packed files.
 */
class CreateInstanceActionTest {

    @TempDir
    Path root;

    @Test
    void instanceZipHoldsTheInstallationAndTheConfigFile() throws Exception {
        installation(root);
        // This output file sits in the installation root; the exact entry set below proves it is
        // left out of the archive.
        Files.write(root.resolve("gw.9999.out"), "not part of an instance".getBytes(StandardCharsets.UTF_8));
        Path config = root.resolve("mygateway.yml");
        Files.write(config, "ports:\n  http: 9191\nadmin_api:\n  user: admin\n  password: secret\n"
                .getBytes(StandardCharsets.UTF_8));

        // "-os linux" picks the Linux runtime, so setpermissions.sh must name
        // microgateway-jre-linux and no musl variant.
        CliRun run = CliRun.run(root, "createInstance", "-ins", root.resolve("instance").toString(), "-c",
                config.toString(), "-os", "linux");

        assertEquals(0, run.exitStatus, run.toString());
        assertTrue(run.out.contains("Create instance archive"), run.toString());
        // The archive is written at the -ins path with ".zip" appended: "instance" gives
        // instance.zip.
        try (ZipFile zip = new ZipFile(root.resolve("instance.zip").toFile())) {
            Set<String> names = new TreeSet<>();
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                names.add(entries.nextElement().getName());
            }
            // Comparing two sorted sets ignores zip order, and any extra or missing entry fails.
            assertEquals(new TreeSet<>(Set.of("README", "setpermissions.sh", "mygateway.yml", "adduser.sh",
                    "microgateway.sh", "microgateway-cli.jar", "microgateway-server.jar", "config/system-settings.yml",
                    "config/passman/intmpw.dat", "config/passman/intPassStore.dat", "files/k8s-lifenesscheck.sh",
                    "files/k8s-readinesscheck.sh")), names);
            String packedConfig = text(zip, "mygateway.yml");
            // The packed config keeps the port but carries the quoted "{encoded}" marker in place
            // of the admin password.
            assertTrue(packedConfig.contains("http: 9191") && packedConfig.contains("password: \"{encoded}\""),
                    packedConfig);
            String permissions = text(zip, "setpermissions.sh");
            assertTrue(permissions.contains("chmod u+x microgateway-jre-linux/bin/java\n")
                    && !permissions.contains("linux-musl")
                    && permissions.contains("chmod u+x files/k8s-readinesscheck.sh\n"), permissions);
        }

        // Without -ins the action exits with status 1 and prints its usage.
        CliRun missing = CliRun.run(root, "createInstance", "-c", config.toString());
        assertEquals(1, missing.exitStatus, missing.toString());
        assertTrue(missing.out.contains("missing mandatory parameter instance")
                && missing.out.contains("usage: microgateway createInstance"), missing.toString());
    }

    /** A small installation: the shipped scripts, stand-in jars and the default settings. */
    private static void installation(Path root) throws IOException {
        // A relative path resolves against the working directory, so src/main/dist must exist
        // there when the test runs.
        Path dist = Paths.get("src/main/dist");
        try (Stream<Path> files = Files.walk(dist)) {
            // The cast turns the stream into an Iterable so a plain loop can run Files.copy, whose
            // IOException a forEach lambda could not throw.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = root.resolve(dist.relativize(file).toString());
                // Parents are created per file because only regular files pass the filter, not
                // directories.
                Files.createDirectories(target.getParent());
                Files.copy(file, target);
            }
        }
        Files.write(root.resolve("microgateway-cli.jar"), new byte[] { 1 });
        Files.write(root.resolve("microgateway-server.jar"), new byte[] { 2 });
        Files.createDirectories(root.resolve("config"));
        Files.write(root.resolve("config/system-settings.yml"), "system:\n  version: \"10.15\"\n"
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String text(ZipFile zip, String name) throws IOException {
        // A missing entry name fails with an exception here rather than yielding an empty string.
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }
}
