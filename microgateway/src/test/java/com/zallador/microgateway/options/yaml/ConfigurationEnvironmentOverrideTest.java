package com.zallador.microgateway.options.yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.microgateway.config.BeanProvider;
import com.zallador.microgateway.logging.LoggerProvider;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.pg.config.ConfigProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A config file read at start, overridden by an mcgw_ environment variable and written back. The
 * variables are read with System.getenv, so that part runs in a child JVM (see main).
 */
class ConfigurationEnvironmentOverrideTest {

    static {
        // logging and beans as the server start and the CLI set them up, here and in the child
        LoggerProvider.init(null, Level.ERROR);
        ConfigProvider.init(new LoggerProvider(), new BeanProvider(), DefaultSupplierContext.getInstance());
    }

    @TempDir
    Path dir;

    @Test
    void environmentVariableOverridesFileValueAndIsWrittenBackWithoutPassword() throws Exception {
        Path in = dir.resolve("config.yml");
        Path out = dir.resolve("written.yml");
        // Besides the values the variables replace, the file holds values that must survive
        // unchanged: the gateway url, user and password, and the log level.
        Files.write(in, Arrays.asList(
                "ports:",
                "  http: 9090",
                "api_gateway:",
                "  url: http://gateway:5555",
                "  user: Administrator",
                "  password: secret",
                "logging:",
                "  level: INFO",
                "jvm_options:",
                "  options: [\"-Xmx256m\"]"));

        // Variable names are mcgw_ plus the YAML path joined by underscores, e.g. ports.http
        // becomes mcgw_ports_http. The options value becomes two entries, not three: "-Xmx512m"
        // and "-Dgreeting=hello world".
        String output = runChild(in, out, Map.of("mcgw_ports_http", "9191",
                "mcgw_jvm_options_options", "-Xmx512m -Dgreeting=hello world"));
        // the password is kept in memory across the override
        assertEquals("secret", output.trim());

        // The written file is read back through the same reader. 9191 replaces the file's 9090,
        // and every value not overridden keeps its file value.
        Configuration written = new Configuration();
        written.setConfig(ConfigurationReader.read(out.toString()));
        assertEquals(9191, written.getHttpPort());
        assertEquals(Arrays.asList("-Xmx512m", "-Dgreeting=hello world"), written.getJvmOptions());
        assertEquals("http://gateway:5555", written.getGatewayURL());
        assertEquals("Administrator", written.getGatewayUser());
        assertEquals("INFO", written.getLogLevel());
        // The raw bytes are checked, so the password may appear under no key at all.
        assertFalse(new String(Files.readAllBytes(out), StandardCharsets.UTF_8).contains("secret"));
    }

    @Test
    void environmentVariableForAnotherGatewaySettingKeepsThePassword() throws Exception {
        // Only the url of api_gateway is overridden; the password beside it must still be held
        // afterwards.
        Path in = Files.write(dir.resolve("config.yml"), Arrays.asList(
                "api_gateway:", "  url: http://gateway:5555", "  user: Administrator", "  password: secret"));
        Path out = dir.resolve("written.yml");

        String output = runChild(in, out, Map.of("mcgw_api_gateway_url", "http://other:5555"));
        assertEquals("secret", output.trim());
        Configuration written = new Configuration();
        written.setConfig(ConfigurationReader.read(out.toString()));
        assertEquals("http://other:5555", written.getGatewayURL());
    }

    /** Runs main in a child JVM with the given environment variables; returns its output. */
    private String runChild(Path in, Path out, Map<String, String> env) throws Exception {
        // The child runs this class's main with the test JVM's own java executable and class path.
        ProcessBuilder child = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                ConfigurationEnvironmentOverrideTest.class.getName(), in.toString(), out.toString());
        child.environment().put("MICROGATEWAY_DIR", dir.toString());
        // The variables are added to the inherited environment, so variables of the test JVM also
        // reach the child.
        child.environment().putAll(env);
        // Errors are merged into the output so an assertion shows them. The output is read to its
        // end before waiting, so the child cannot block on a full pipe.
        child.redirectErrorStream(true);
        Process process = child.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(60, TimeUnit.SECONDS);
        // exitValue throws IllegalThreadStateException if the child is still running when the 60 s
        // wait ends.
        assertEquals(0, process.exitValue(), output);
        return output;
    }

    /**
     * The child: reads the file, applies the environment variables and writes the result as the
     * server start and the CLI do; prints the gateway password it then holds.
     */
    public static void main(String[] args) throws Exception {
        // Order matters: read the file, remember its path, apply the variables, then write. The
        // password is printed last, and the test compares it after trim.
        Configuration configuration = new Configuration();
        configuration.setConfig(ConfigurationReader.read(args[0]));
        configuration.setConfigFile(args[0]);
        CliOptionsProcessor.processEnvironmentVariables(configuration, false);
        configuration.update(args[1]);
        System.out.println(configuration.getGatewayPassword());
    }
}
