package com.zallador.microgateway.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateDockerFileActionTest {

    @TempDir
    Path root;

    @Test
    void dockerFileUsesCommandLineAndConfigFile() throws Exception {
        Path dockerDir = Files.createDirectory(root.resolve("docker"));
        Path config = root.resolve("mygateway.yml");
        // The https port and the JVM option come only from this file, yet must show up in EXPOSE,
        // in "-sp" and in the entrypoint.
        Files.write(config, "ports:\n  https: 9443\njvm_options:\n  options:\n    - -Xmx256m\n"
                .getBytes(StandardCharsets.UTF_8));
        // The archive is only copied into the image, so one byte of content is enough.
        Files.write(root.resolve("petstore.zip"), new byte[] { 1 });

        CliRun run = CliRun.run(root, "createDockerFile", "-dod", dockerDir.toString(), "-p", "9090", "-c",
                config.toString(), "-a", "petstore.zip", "-apis", "PetStore", "-dor", "eclipse-temurin:17-jre",
                "-jre", "none", "-lv", "INFO");

        assertEquals(0, run.exitStatus, run.toString());
        // The Dockerfile is written to the working directory, while the copied inputs go to
        // "-dod"/tmp-docker.
        List<String> lines = Files.readAllLines(root.resolve("Microgateway_DockerFile"));
        assertEquals("FROM eclipse-temurin:17-jre", lines.get(0));
        // The same id 1724 is used for the user and for every chown, so the files belong to that
        // user.
        assertTrue(lines.contains("RUN ${MICROGW_DIR}/adduser.sh sagadmin 1724 ${MICROGW_DIR}"), lines.toString());
        assertTrue(lines.contains("COPY --chown=1724:1724 ./tmp-docker/mygateway.yml ${MICROGW_DIR}/config/config.yml"),
                lines.toString());
        assertTrue(lines.contains("COPY --chown=1724:1724 ./tmp-docker/petstore.zip ${MICROGW_DIR}/config"),
                lines.toString());
        assertTrue(lines.contains("EXPOSE 9090") && lines.contains("EXPOSE 9443"), lines.toString());
        // "-jre none" must leave out every bundled-JRE line.
        assertFalse(lines.toString().contains("microgateway-jre-"), lines.toString());
        // Paths are rewritten to config/ inside the image, and "-sp 9443" appears although it was
        // never passed on the command line.
        assertEquals("CMD [\"-p\", \"9090\", \"-sp\", \"9443\", \"-c\", \"config/config.yml\", \"-a\", "
                + "\"config/petstore.zip\", \"-apis\", \"PetStore\", \"-lv\", \"INFO\"]", lines.get(lines.size() - 1));
        assertTrue(Files.exists(dockerDir.resolve("tmp-docker/mygateway.yml"))
                && Files.exists(dockerDir.resolve("tmp-docker/petstore.zip")));
        assertEquals(List.of("#!/bin/sh", "exec java -Xmx256m -jar microgateway-server.jar \"$@\""),
                Files.readAllLines(dockerDir.resolve("docker-entrypoint.sh")));
    }

    @Test
    void gatewayPasswordIsNotWrittenIntoTheDockerFile() throws Exception {
        Path dockerDir = Files.createDirectory(root.resolve("docker"));

        CliRun run = CliRun.run(root, "createDockerFile", "-dod", dockerDir.toString(), "-p", "9090", "-gw",
                "http://gateway:5555", "-gwu", "Administrator", "-gwp", "manage", "-jre", "none");

        assertEquals(0, run.exitStatus, run.toString());
        List<String> lines = Files.readAllLines(root.resolve("Microgateway_DockerFile"));
        // "-gwp" and its value are dropped, and "-lv ERROR" is the default when no log level is
        // given.
        assertEquals("CMD [\"-p\", \"9090\", \"-gw\", \"http://gateway:5555\", \"-gwu\", \"Administrator\", "
                + "\"-lv\", \"ERROR\"]", lines.get(lines.size() - 1));
        assertFalse(lines.toString().contains("manage"), lines.toString());
    }

    @Test
    void missingDockerDirIsRefused() throws Exception {
        Path dockerDir = root.resolve("missing");

        CliRun run = CliRun.run(root, "createDockerFile", "-dod", dockerDir.toString(), "-p", "9090");

        assertEquals(1, run.exitStatus, run.toString());
        // A missing "-dod" fails when tmp-docker is created, before any Dockerfile is written.
        assertTrue(run.err.contains("NoSuchFileException: " + dockerDir.resolve("tmp-docker")), run.toString());
        assertFalse(Files.exists(root.resolve("Microgateway_DockerFile")));
    }
}
