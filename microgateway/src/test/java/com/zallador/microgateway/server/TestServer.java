package com.zallador.microgateway.server;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.microgateway.auth.passman.PassmanFactory;
import com.zallador.microgateway.config.BeanProvider;
import com.zallador.microgateway.config.ConfigurationSetup;
import com.zallador.microgateway.config.ElasticsearchSetup;
import com.zallador.microgateway.logging.Log4jInit;
import com.zallador.microgateway.logging.LoggerProvider;
import com.zallador.microgateway.options.Action;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.apiGateway.register.APIGatewayRegistrationManager;
import com.zallador.microgateway.server.init.DefaultSupplierContextInitializer;
import com.zallador.microgateway.server.init.SecretStoreInitializer;
import com.zallador.microgateway.server.init.StrategySerializerInitializer;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsFactory;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsManager;
import com.zallador.microgateway.server.registry.RegistryInfoManager;
import com.zallador.microgateway.server.util.FileUtil;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IDeploymentHandler;
import com.zallador.pg.security.GlobalAuthStrategyFactory;
import com.zallador.pg.security.strategy.AuthStrategyFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.CommandLine;

/**
 * Test helper: starts a server in a child JVM whose root dir is the given folder. The child runs
 * the start-up steps of Microgateway.main that follow the licence check (the stand-in licence
 * library refuses every licence), in the same order and through the same classes, then creates the
 * alive file and, as the server's watcher does, updates the server statistics and sends a heartbeat
 * to the API Gateway every 150 polls until the alive file is deleted, and then stops.
 */
public final class TestServer implements AutoCloseable {

    /** System property: polls of 200 ms between heartbeats (default 150, as the watcher); the test JVM's value is passed on. */
    public static final String HEARTBEAT_POLLS = "testserver.heartbeat.polls";

    private final Process process;
    private final Path root;
    private final Path output;
    private final int port;

    private TestServer(Process process, Path root, Path output, int port) {
        this.process = process;
        this.root = root;
        this.output = output;
        this.port = port;
    }

    /** Starts a server on a free loopback port with the given server options, e.g. "-a", "x.zip". */
    public static TestServer start(Path root, String... options) throws Exception {
        int port = freePort();
        List<String> command = new ArrayList<>(javaCommand(TestServer.class));
        command.add(1, "-D" + HEARTBEAT_POLLS + "=" + Integer.getInteger(HEARTBEAT_POLLS, 150));
        command.addAll(Arrays.asList("-p", String.valueOf(port)));
        command.addAll(Arrays.asList(options));
        Path output = root.resolve("gw." + port + ".test.out");
        ProcessBuilder builder = new ProcessBuilder(command).directory(root.toFile())
                .redirectErrorStream(true).redirectOutput(output.toFile());
        builder.environment().put("MICROGATEWAY_DIR", root.toString());
        TestServer server = new TestServer(builder.start(), root, output, port);
        long end = System.currentTimeMillis() + 60_000;
        while (!Files.exists(server.aliveFile())) {
            if (!server.process.isAlive() || System.currentTimeMillis() > end) {
                server.close();
                throw new IllegalStateException("server not started:\n" + server.output());
            }
            Thread.sleep(100);
        }
        return server;
    }

    /** The java command that runs the given main class with the test classpath. */
    public static List<String> javaCommand(Class<?> mainClass) {
        return Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), mainClass.getName());
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public int port() {
        return port;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    public Path aliveFile() {
        return root.resolve("gw." + port + ".alive");
    }

    /** Waits for the server to end by itself, as it does when its alive file is deleted. */
    public boolean waitForEnd(long seconds) throws InterruptedException {
        return process.waitFor(seconds, TimeUnit.SECONDS);
    }

    /** What the server printed so far. */
    public String output() throws IOException {
        return new String(Files.readAllBytes(output), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }

    /** The child: Microgateway.main without the licence check; a failed start ends the JVM. */
    public static void main(String[] args) {
        try {
            run(args);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void run(String[] args) throws Exception {
        Log4jInit.init();
        LoggerProvider.init(null, CliOptions.determineLogLevel(args));
        PassmanFactory.initSecurity();
        ConfigProvider.init(new LoggerProvider(), new BeanProvider(), DefaultSupplierContext.getInstance());
        DefaultSupplierContextInitializer.initialize();
        SecretStoreInitializer.initialize();
        StrategySerializerInitializer.initialize();
        AuthStrategyFactory.setGlobalStrategyFactory(new GlobalAuthStrategyFactory());
        Method handlers = Microgateway.class.getDeclaredMethod("getDeploymentHandlers");
        handlers.setAccessible(true);
        ConfigProvider.getInstance().setDeploymentHandlersProvider(() -> deploymentHandlers(handlers));

        Configuration configuration = CliOptionsProcessor.processCommandLine(args, CliOptions.getOptions(Action.START));
        Microgateway.getGlobalContext().setConfiguration(configuration);
        CliOptionsProcessor.checkConfigFileUpdate(configuration);
        CommandLine cmd = configuration.getCommandLine();
        CliOptionsProcessor.processServerOptions(configuration, cmd);
        CliOptionsProcessor.processEnvironmentVariables(configuration, true, true);

        ConfigurationSetup config = new ConfigurationSetup(configuration);
        config.loadSettings();
        config.loadAliases();
        config.loadAPIs();
        config.loadUserFile();
        config.loadKeyAndTruststore();
        config.publishServiceRegistries();
        GlobalAuthStrategyFactory.initialize(DefaultSupplierContext.getInstance());
        new ElasticsearchSetup().init();
        Method syncup = Microgateway.class.getDeclaredMethod("startApplicationsSyncup", Configuration.class);
        syncup.setAccessible(true);
        syncup.invoke(null, configuration);

        IEmbeddedServer server = ServerFactory.getServer();
        server.start(MicrogatewayHttpHandler.class, Microgateway.getGlobalContext().getAdminContext(), configuration);
        File aliveFile = new File(configuration.getAliveFilename());
        aliveFile.createNewFile();
        aliveFile.deleteOnExit();
        new Thread(APIGatewayRegistrationManager::register).start();
        MicrogatewayMetricsManager metrics = MicrogatewayMetricsFactory.getInstance();
        int heartbeatPolls = Integer.getInteger(HEARTBEAT_POLLS, 150);
        for (int polls = 1; aliveFile.exists(); polls++) {
            Thread.sleep(200);
            metrics.calculateServerStatistics(server.getServerStatistics());
            metrics.calculateThreadStatistics();
            if (polls % heartbeatPolls == 0) {
                APIGatewayRegistrationManager.heartbeat();
            }
        }
        server.stop();
        RegistryInfoManager.deregister();
        APIGatewayRegistrationManager.deregister();
        FileUtil.delete(aliveFile);
        System.exit(0);
    }

    @SuppressWarnings("unchecked")
    private static List<IDeploymentHandler> deploymentHandlers(Method handlers) {
        try {
            return (List<IDeploymentHandler>) handlers.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
