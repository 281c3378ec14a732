package com.zallador.microgateway.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs createKubernetesFile and reads the written YAML back as a tree to check single values by
 * JSON Pointer.
 */
class CreateKubernetesFileActionTest {

    @TempDir
    Path root;

    @Test
    void deploymentHoldsTheGivenValues() throws Exception {
        // "-hm readiness" asks for a readiness probe only; -sdi and -spn add a second container.
        CliRun run = CliRun.run(root, "createKubernetesFile", "-di", "registry/microgateway:1", "-pn", "mygateway",
                "-p", "9090", "-rep", "3", "-hm", "readiness", "-sdi", "registry/native:2", "-spn", "native",
                "-o", "k8s");

        assertEquals(0, run.exitStatus, run.toString());
        // The file is written in the root with ".yml" appended to the -o value.
        assertTrue(run.out.contains("Kubernetes file created at: " + root.resolve("k8s.yml")), run.toString());
        JsonNode deployment = new ObjectMapper(new YAMLFactory()).readTree(root.resolve("k8s.yml").toFile());
        assertEquals("Deployment", deployment.get("kind").asText());
        assertEquals("mygateway", deployment.at("/metadata/name").asText());
        assertEquals(3, deployment.at("/spec/replicas").asInt());
        assertEquals("mygateway", deployment.at("/spec/selector/matchLabels/app").asText());
        JsonNode gateway = deployment.at("/spec/template/spec/containers/0");
        assertEquals("registry/microgateway:1", gateway.get("image").asText());
        assertEquals(9090, gateway.at("/ports/0/containerPort").asInt());
        // The third element of the exec command is the script path inside the container.
        assertEquals("/opt/zallador/Microgateway/files/k8s-readinesscheck.sh",
                gateway.at("/readinessProbe/exec/command/2").asText());
        // With readiness only, no liveness probe may be present.
        assertFalse(gateway.has("livenessProbe"));
        assertEquals("native", deployment.at("/spec/template/spec/containers/1/name").asText());
        assertEquals("registry/native:2", deployment.at("/spec/template/spec/containers/1/image").asText());

        // Without the pod name and port the action exits with status 1 and prints its usage.
        CliRun missing = CliRun.run(root, "createKubernetesFile", "-di", "registry/microgateway:1", "-o", "k8s");
        assertEquals(1, missing.exitStatus, missing.toString());
        assertTrue(missing.out.contains("usage: microgateway createKubernetesFile"), missing.toString());
    }
}
