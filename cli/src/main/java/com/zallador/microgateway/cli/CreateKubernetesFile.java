/*
 * Turns command-line options into a Kubernetes Deployment YAML for a Microgateway image, with an
 * optional port, health probes and a second sidecar container. The constructor validates and
 * stores every option, so create() only writes. create() opens the output file, points the writer
 * field at it for the pr helper and emits the document line by line; the sidecar container appears
 * only when both a sidecar image and a sidecar name are given.
 */
package com.zallador.microgateway.cli;

import com.zallador.microgateway.cli.utils.FileUtils;
import com.zallador.microgateway.options.CliKeywordCheck;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;

/**
 * Creates a Kubernetes deployment file for an image including the Microgateway
 * and health checks.
 */
public class CreateKubernetesFile {
    /**
     * Selects which probes to emit; the keyword is what the health mode option accepts, and each
     * constant's name is its keyword in upper case, which getHealthCheck relies on.
     */
    enum HealthCheck {

        ALL("all"), LIFENESS("lifeness"), READINESS("readiness"), NONE("none");
        private String keyword;

        HealthCheck(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public String toString() {
            return keyword;
        }

        /**
         * Lists keywords in declaration order for the invalid health mode message.
         */
        public static Collection<String> allValues() {
            Collection<String> allValues = new ArrayList<>();
            for (HealthCheck check : HealthCheck.values()) {
                allValues.add(check.toString());
            }
            return allValues;
        }
    }

    private String dockerImage;
    private String podName;
    private String sidecarDockerImage;
    private String sidecarPodName;
    private String outputFile;
    private String scriptDir;
    private HealthCheck healthCheck;
    private int httpPort;
    private int replicas;
    /**
     * Set only while create() runs; pr works only inside that try block.
     */
    private PrintWriter writer;

    public CreateKubernetesFile(CommandLine cmd) {
        dockerImage = CliOptionsProcessor.getRequiredValue(cmd, CliOptions.DOCKER_IMAGE.longOpt());
        podName = CliOptionsProcessor.getRequiredValue(cmd, CliOptions.POD_NAME.longOpt());
        outputFile = CliOptionsProcessor.getRequiredValue(cmd, CliOptions.OUTPUT.longOpt());
        // The required output name passes through FileUtils.getYmlFilename before use.
        outputFile = FileUtils.getYmlFilename(outputFile);

        this.sidecarDockerImage = cmd.getOptionValue(CliOptions.SC_DOCKER_IMAGE.longOpt());
        this.sidecarPodName = cmd.getOptionValue(CliOptions.SC_POD_NAME.longOpt());

        // Defaults: both probes, with check scripts looked up in a fixed directory inside the
        // image.
        this.healthCheck = HealthCheck.ALL;
        this.scriptDir = "/opt/zallador/Microgateway/files";
        String healthMode = cmd.getOptionValue(CliOptions.HEALTH_MODE.longOpt());
        if (healthMode != null) {
            // Unknown modes fail here, before any file is written.
            if (!CliKeywordCheck.validate(HealthCheck.values(), healthMode)) {
                throw new IllegalArgumentException(
                        "Invalid health mode specified. Allowed values: " + HealthCheck.allValues());
            }
            this.healthCheck = getHealthCheck(healthMode);
        }

        String port = cmd.getOptionValue(CliOptions.HTTP_PORT.longOpt());
        // A given port that Strings.getInteger maps to 0 is rejected; otherwise httpPort takes
        // getInteger's result, and a 0 there makes create() omit the ports block.
        if (port != null && Strings.getInteger(port) == 0) {
            throw new IllegalArgumentException("Invalid port specified");
        }
        this.httpPort = Strings.getInteger(port);
        this.replicas = Strings.getInteger(cmd.getOptionValue(CliOptions.REPLICAS.longOpt()));
        // A replica value that getInteger turns into 0 becomes 1, so a zero count is never
        // written.
        if (this.replicas == 0) {
            this.replicas = 1;
        }

    }

    public void create() throws FileNotFoundException, UnsupportedEncodingException {
        // Sidecar output needs both values; one alone is ignored.
        boolean isSideCar = (Strings.isNonEmpty(sidecarDockerImage) && Strings.isNonEmpty(sidecarPodName));
        // PrintWriter creates or truncates the file in UTF-8 and throws FileNotFoundException if
        // it cannot be opened; try-with-resources closes it before the success message.
        try (PrintWriter wr = new PrintWriter(outputFile, "UTF-8"))
          {
            // writer used for convenience when writing statements
            writer = wr;
            pr("#");
            pr("# Input file to create a Kubernetes deployment with a Microgateway");
            pr("# Docker image including health checks");
            pr("#");
            pr("# Prerequisites:");
            pr("#   1. Create Microgateway Docker Image");
            pr("#   2. Push Microgateway Docker image to Docker registry");
            if (isSideCar) {
                pr("#   3. Create Native Service Docker Image");
                pr("#   4. Push Native Service Docker image to Docker registry");
            }
            pr("#");
            pr("# Execute to create a Kubernetes deployment:");
            pr("#");
            // The kubectl hint shows the file name as given, while the final message prints its
            // absolute path.
            pr(String.format("#   kubectl create -f %s", this.outputFile));
            pr("#");
            pr("apiVersion: apps/v1");
            pr("kind: Deployment");
            pr("metadata:");
            pr(String.format("  name: %s", this.podName));
            pr("  labels:");
            pr(String.format("    app: %s", this.podName));
            pr("spec:");
            pr(String.format("  replicas: %d", this.replicas));
            pr("  selector:");
            pr("    matchLabels:");
            pr(String.format("      app: %s", podName));
            pr("  template:");
            pr("    metadata:");
            pr("      labels:");
            pr(String.format("        app: %s", this.podName));
            pr("      annotations:");
            pr("        prometheus.io/scrape: \"true\"");
            pr("    spec:");
            pr("      containers:");
            pr(String.format("      - name: %s", this.podName));
            pr(String.format("        image: %s", this.dockerImage));
            // httpPort 0 means no port was set, so the ports section is left out.
            if (httpPort != 0) {
                pr("        ports:");
                pr(String.format("        - containerPort: %d       # must match the exposed port of the microgateway docker image", httpPort));
            }
            // ALL emits both probes; NONE emits neither.
            if (healthCheck.equals(HealthCheck.LIFENESS) || healthCheck.equals(HealthCheck.ALL)) {
                pr("        livenessProbe:");
                pr("          exec:");
                pr("            command:");
                pr("            - /bin/sh");
                pr("            - -c");
                // Probes run the check scripts by absolute path under scriptDir through /bin/sh
                // -c.
                pr(String.format("            - %s/%s", scriptDir, "k8s-lifenesscheck.sh"));
                pr("          initialDelaySeconds: 10");
                pr("          periodSeconds: 10");
                pr("          timeoutSeconds: 5");
                pr("          failureThreshold: 3");
            }
            if (healthCheck.equals(HealthCheck.READINESS) || healthCheck.equals(HealthCheck.ALL)) {
                pr("        readinessProbe:");
                pr("          exec:");
                pr("            command:");
                pr("            - /bin/sh");
                pr("            - -c");
                pr(String.format("            - %s/%s", scriptDir, "k8s-readinesscheck.sh"));
                pr("          initialDelaySeconds: 10");
                pr("          periodSeconds: 10");
                pr("          timeoutSeconds: 5");
                pr("          failureThreshold: 3");
            }
            // The sidecar is appended as a second entry in the same containers list, without
            // probes or ports.
            if (isSideCar) {
                pr(String.format("      - name: %s", this.sidecarPodName));
                pr(String.format("        image: %s", this.sidecarDockerImage));
            }
        }

        ConsoleLog.out("Kubernetes file created at: " + new File(outputFile).getAbsolutePath());
    }

    private void pr(String txt) {
        writer.println(txt);
    }

    /**
     * Maps the mode through CliKeywordCheck.matchValue to a full keyword, then to the constant by
     * upper-casing. Locale.US keeps the i in lifeness from becoming a dotted capital under a
     * Turkish locale, which would make valueOf fail. A null match falls back to ALL.
     */
    private HealthCheck getHealthCheck(String healthCheckValue) {
        String fullValue = CliKeywordCheck.matchValue(HealthCheck.values(), healthCheckValue);
        if (fullValue != null) {
            return HealthCheck.valueOf(fullValue.toUpperCase(Locale.US));
        }
        return HealthCheck.ALL;
    }
}
