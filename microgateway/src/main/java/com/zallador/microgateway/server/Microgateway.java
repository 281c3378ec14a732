/*
 * Boots the gateway process: main sets up logging, security and configuration providers, parses
 * the command line into a configuration and checks the license. It then loads settings, APIs,
 * users and key material and starts the embedded HTTP server. The order matters because later
 * steps read providers and configuration set up by earlier ones. A marker file on disk acts as the
 * liveness signal: a background watcher polls it, and when the file disappears or the watcher is
 * interrupted, the server is stopped, registrations are withdrawn and the process exits. Between
 * polls the watcher refreshes metrics and sends periodic heartbeats to the API gateway.
 */
package com.zallador.microgateway.server;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.apigateway.runtime.provider.handlers.BaseLMTPolicyActionListener;
import com.zallador.apigateway.runtime.provider.handlers.BasePolicyActionDeploymentHandler;
import com.zallador.apigateway.runtime.provider.handlers.IPolicyActionScopeHandler;
import com.zallador.apigateway.runtime.provider.handlers.RoutingValidationDeploymentHandler;
import com.zallador.microgateway.auth.IMicrogatewayPasswordManager;
import com.zallador.microgateway.auth.passman.PassmanFactory;
import com.zallador.microgateway.config.BeanProvider;
import com.zallador.microgateway.config.ConfigurationSetup;
import com.zallador.microgateway.config.ElasticsearchSetup;
import com.zallador.microgateway.license.YAMLicenseValidator;
import com.zallador.microgateway.logging.Log4jInit;
import com.zallador.microgateway.logging.LoggerProvider;
import com.zallador.microgateway.options.Action;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.server.apiGateway.register.APIGatewayRegistrationManager;
import com.zallador.microgateway.server.init.DefaultSupplierContextInitializer;
import com.zallador.microgateway.server.init.SecretStoreInitializer;
import com.zallador.microgateway.server.init.StrategySerializerInitializer;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsFactory;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsManager;
import com.zallador.microgateway.server.registry.RegistryInfoManager;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.FileUtil;
import com.zallador.microgateway.sync.applications.ApplicationSynchronizer;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IDeploymentHandler;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.security.GlobalAuthStrategyFactory;
import com.zallador.pg.security.strategy.AuthStrategyFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.Level;

public class Microgateway {

    /**
     * Assigned in main only after the logging provider is ready; createAliveFile and the watcher
     * path use it, so they must not run before that assignment.
     */
    private static ILogger logger;
    /**
     * Created when the class loads, so getGlobalContext works before main finishes; main later
     * swaps in the parsed configuration.
     */
    private static GlobalContext globalContext = new GlobalContext();

    public static GlobalContext getGlobalContext() {
        return globalContext;
    }

    /**
     * A ConfigurationException is printed and swallowed, so main returns normally with no server
     * running; any other exception is printed and rethrown.
     */
    public static void main(String[] args) throws Exception {
        // The level is taken from the raw arguments first because logging has to be configured
        // before the full command-line parse.
        Level level = CliOptions.determineLogLevel(args);
        Collection<ILoggerProvider.LoggingFacility> loggingFacilities = null;
        try {
            // Start time for the total startup duration logged at the end.
            long ts = System.currentTimeMillis();
            Log4jInit.init();
            LoggerProvider.init(loggingFacilities, level);

            // ConfigProvider must be initialized here, before the logger lookup below, which reads
            // the logging provider from it.
            PassmanFactory.initSecurity();
            ConfigProvider.init(new LoggerProvider(), new BeanProvider(), DefaultSupplierContext.getInstance());

            DefaultSupplierContextInitializer.initialize();
            SecretStoreInitializer.initialize();
            StrategySerializerInitializer.initialize();

            AuthStrategyFactory.setGlobalStrategyFactory(new GlobalAuthStrategyFactory());

            // Passed as a lambda, so a fresh handler list is built each time the provider asks for
            // one rather than once now.
            ConfigProvider.getInstance().setDeploymentHandlersProvider(() -> getDeploymentHandlers());

            logger = ConfigProvider.getInstance().getLoggingProvider()
                    .getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY).logger();
            logger.traceString("Microgateway Server args: " + Arrays.asList(args));
            logger.traceString("Environment.rootDir: \"" + Environment.getRootDir() + "\"");

            Options options = CliOptions.getOptions(Action.START);
            Configuration configuration = CliOptionsProcessor.processCommandLine(args, options);
            // Published to the global context before further processing, so code that reads the
            // global configuration sees the parsed one.
            globalContext.setConfiguration(configuration);

            CliOptionsProcessor.checkConfigFileUpdate(configuration);
            // The license check uses the version from the extended configuration. A failure throws
            // ConfigurationException, which the first catch turns into a console message instead
            // of a crash.
            validateLicense(configuration.getExtendedConfiguration().getVersion());

            CommandLine cmd = configuration.getCommandLine();
            CliOptionsProcessor.processServerOptions(configuration, cmd);
            // Environment variables are applied after the command-line server options.
            CliOptionsProcessor.processEnvironmentVariables(configuration, true, true);

            logger.traceString("*** Start Microgateway ***");
            logger.traceString("Server configuration: " + configuration);

            // All loading runs before the auth strategy factory is initialized and before the HTTP
            // server starts, so requests arrive only after APIs, users and key material are in
            // place.
            ConfigurationSetup config = new ConfigurationSetup(configuration);
            config.loadSettings();
            config.loadAliases();
            config.loadAPIs();
            config.loadUserFile();
            config.loadKeyAndTruststore();
            config.publishServiceRegistries();

            GlobalAuthStrategyFactory.initialize(DefaultSupplierContext.getInstance());

            logger.traceString("Initialize Elastic Search");
            new ElasticsearchSetup().init();

            // Synchronization may start its own thread, so it can still be running while the
            // server starts.
            startApplicationsSyncup(configuration);

            logger.traceString("Starting HTTP server");

            IEmbeddedServer server = ServerFactory.getServer();
            // The server receives the same admin context that the global context holds.
            server.start(MicrogatewayHttpHandler.class, globalContext.getAdminContext(), configuration);
            logger.traceString("Started HTTP server");

            // Created only after the server has started; the watcher treats removal of this file
            // as a stop request.
            createAliveFile(configuration);
            Watcher watcher = new Watcher(server, configuration.getAliveFilename());
            // On JVM shutdown the hook removes the alive file and runs the watcher's cleanup,
            // which stops the server and withdraws registrations.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    ConsoleLog.out("shutdown hook");
                    FileUtil.delete(configuration.getAliveFilename());
                    watcher.cleanup("Server terminated via shutdown hook");
                }
            });

            // Registration runs on its own thread so startup is not held up by it; later
            // heartbeats come from the watcher.
            new Thread(APIGatewayRegistrationManager::register).start();

            // This non-daemon thread keeps the process alive after main returns and ends it with
            // System.exit.
            new Thread(watcher).start();

            logger.info("Microgateway Start processing completed in " + (System.currentTimeMillis() - ts) + " msec");
        } catch (ConfigurationException e) {
            ConsoleLog.err(">>> Microgateway server not started <<<");
            ConsoleLog.err("Error during startup: " + e.getMessage());
        } catch (Exception e) {
            ConsoleLog.err(">>> Microgateway server not started <<<");
            throw e;
        }
    }

    /**
     * Appends config/license.xml directly to the root directory string, so that string must end
     * with a separator. Any non-zero validator result is rejected, and only zero passes.
     */
    private static void validateLicense(String version) throws ConfigurationException {
        String licensePath = Environment.getRootDir() + "config/license.xml";
        YAMLicenseValidator validator = new YAMLicenseValidator(licensePath);
        int code = validator.validateLicense(version);
        if (code != 0) {
            throw new ConfigurationException("Invalid license file");
        }
    }

    /**
     * Builds two handlers. One is a routing validator given five routing policy names and two
     * endpoint parameter names. The other is a policy-action handler that maps throttle,
     * monitorServicePerformance and monitorSLA to listeners.
     */
    private static List<IDeploymentHandler> getDeploymentHandlers() {
        List<IDeploymentHandler> handlers = new ArrayList<>();
        RoutingValidationDeploymentHandler routingValidationHandler = new RoutingValidationDeploymentHandler();
        List<String> routingPolicies = new ArrayList<>(
                Arrays.asList("straightThroughRouting", "contentBasedRouting", "contextBasedRouting", "loadBalancerRouting", "dynamicRouting"));
        routingValidationHandler.setRoutingPolicies(routingPolicies);
        List<String> routingEndpointParams = new ArrayList<>(
                Arrays.asList("endpointUri", "dynEndpointUri"));
        routingValidationHandler.setRoutingEndpointParams(routingEndpointParams);
        handlers.add(routingValidationHandler);

        // Each scope key gets its own listener instance rather than a shared one.
        Map<String, IPolicyActionScopeHandler> policyScopeHandlers = new HashMap<>();
        policyScopeHandlers.put("throttle", new BaseLMTPolicyActionListener());
        policyScopeHandlers.put("monitorServicePerformance", new BaseLMTPolicyActionListener());
        policyScopeHandlers.put("monitorSLA", new BaseLMTPolicyActionListener());
        BasePolicyActionDeploymentHandler policyActionDeploymentHandler = new BasePolicyActionDeploymentHandler();
        policyActionDeploymentHandler.setPolicyScopeHandlers(policyScopeHandlers);
        handlers.add(policyActionDeploymentHandler);
        return handlers;
    }

    private static void startApplicationsSyncup(Configuration configuration) {
        // Sync is forced off when it is enabled but the gateway URL is empty, so the synchronizer
        // never starts without a URL. The final state is echoed to the console.
        if (configuration.isApplicationSyncEnabled() && configuration.getGatewayURL().isEmpty()) {
            configuration.setApplicationSyncEnabled(false);
        }
        if (configuration.isApplicationSyncEnabled()) {
            new Thread(new ApplicationSynchronizer(configuration)).start();
        }
        ConsoleLog.outWithPrefix("Application Synchronization: " + (configuration.isApplicationSyncEnabled()?"enabled":"disabled"));
    }

    private static void createAliveFile(IConfiguration configuration) throws IOException {
        File aliveFile = new File(configuration.getAliveFilename());
        // createNewFile returns false if the file already exists. An existing file is kept and
        // only a warning is logged, and only a newly created file is marked for deletion at JVM
        // exit.
        boolean created = aliveFile.createNewFile();

        if (created) {
           aliveFile.deleteOnExit();
        } else {
            logger.warnString("File " + aliveFile.getName() + " not created");
        }
    }

    /**
     * Polls every 200 ms: it stops when the alive file is gone, and otherwise updates server and
     * thread statistics and counts ticks toward a heartbeat.
     */
    private static class Watcher implements Runnable {
        private int sleepIntervalMs = 200;
        private IEmbeddedServer server;
        private File aliveFile;
        private MicrogatewayMetricsManager metricsManager = null;
        /**
         * 30000 / 200 = 150 ticks between heartbeats, about 30 seconds. This relies on
         * sleepIntervalMs being declared above; otherwise it would still be 0 here and the
         * division would throw.
         */
        private int pingInterval = 30000/sleepIntervalMs;
        private int gatewayPingCounter = 0;
        Watcher(IEmbeddedServer server, String filename) {
            this.server = server;
            aliveFile = new File(filename);
        }
        @Override
        public void run() {
            // Stays 0 for a stop via the missing file and becomes 1 if the sleep is interrupted.
            int exitCode = 0;
            while (true) {
                // The check runs before each sleep, so removing the file stops the server within
                // about one interval plus the work done per tick.
                if (!aliveFile.exists()) {
                    cleanup("Server terminated");
                    break;
                }
                try {
                    Thread.sleep(sleepIntervalMs);
                    calculateStatistics();
                    pingGateway();
                } catch (InterruptedException e) {
                    cleanup("INTERRUPT - Server terminated");
                    exitCode = 1;
                    break;
                }
            }
            // Ends the whole JVM, which also runs registered shutdown hooks, including the one
            // installed in main.
            System.exit(exitCode);
        }
        private void calculateStatistics() {
            getMetricsManager().calculateServerStatistics(server.getServerStatistics());
            getMetricsManager().calculateThreadStatistics();
        }
        private MicrogatewayMetricsManager getMetricsManager(){
            // Looked up on the first tick and cached for later ones.
            if (metricsManager == null) metricsManager = MicrogatewayMetricsFactory.getInstance();
            return metricsManager;
        }
        /**
         * Each shutdown step has its own try, so a failure to stop the server or in one
         * deregistration still lets the others run. The password manager cleanup at the end has no
         * catch.
         */
        public void cleanup(String msg) {
            try {
                server.stop();
            } catch (Exception e) {
                ConsoleLog.err("Error during HTTP server shutdown: " + e.getMessage());
            }
            try {
                RegistryInfoManager.deregister();
            }catch (Exception e) {
                ConsoleLog.err("Registry deregistration failed with " + e);
            }
            try {
                APIGatewayRegistrationManager.deregister();
            }catch (Exception e) {
                ConsoleLog.err("API Gateway deregistration failed with " + e);
            }
            ConsoleLog.err(msg);

            // Fetched from the bean provider by the name passman and cast to the password manager
            // interface.
            IMicrogatewayPasswordManager microgatewayPasswordManager = (IMicrogatewayPasswordManager) ConfigProvider.getInstance().getBeanProvider().getBean("passman");
            microgatewayPasswordManager.cleanup();
        }
        private void pingGateway(){
            // The counter reaches pingInterval on the 150th call, resets to 0 and sends one
            // heartbeat, so the first heartbeat comes about 30 seconds after the watcher starts.
            gatewayPingCounter++;
            if (gatewayPingCounter>=pingInterval) {
                gatewayPingCounter = 0;
                APIGatewayRegistrationManager.heartbeat();
            }
        }
    }
}
