/*
 * Runs one command-line action against the microgateway: the first argument picks the action,
 * action-specific options are parsed into a Configuration, passwords are resolved, and then one
 * handler runs. Logging, configuration, security and the secret store are set up before any option
 * is parsed, because option and password handling depend on them. The start action launches the
 * server jar in a separate JVM, passes it every setting as a short option, and polls for a
 * per-port alive file. Handlers record failures in the shared static exitStatus, and main calls
 * System.exit only when that value is nonzero.
 */
package com.zallador.microgateway.cli;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.microgateway.auth.passman.PassmanFactory;
import com.zallador.microgateway.cli.utils.FileUtils;
import com.zallador.microgateway.config.AssetReader;
import com.zallador.microgateway.config.BeanProvider;
import com.zallador.microgateway.logging.Log4jInit;
import com.zallador.microgateway.logging.Logger;
import com.zallador.microgateway.logging.LoggerProvider;
import com.zallador.microgateway.options.Action;
import com.zallador.microgateway.options.CLIOpt;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.PasswordHandling;
import com.zallador.microgateway.options.PasswordNoStoreHandling;
import com.zallador.microgateway.options.PasswordType;
import com.zallador.microgateway.options.UserAuth;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.security.TruststoreManager;
import com.zallador.microgateway.server.init.SecretStoreInitializer;
import com.zallador.microgateway.server.util.APIGatewayHttpUtils;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.FileUtil;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.config.ConfigProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.Level;

/**
 * CLI to start/stop an API gateway server and display some information about
 * the server or its loaded assets.
 *
 */
public class MicrogatewayCli {

    /**
     * Appended directly to the root directory to form the path of the jar that the start action
     * launches.
     */
    public final static String MICROGATEWAY_SERVER_JAR = "microgateway-server.jar";

    /**
     * Counts one-second polls in startServer, so a server that neither writes its alive file nor
     * reports failure is given up on after about 60 seconds.
     */
    private final static int SERVER_STARTED_TIMEOUT = 60; // secs
    private final static String ERR_MESSAGE_NO_PORT = "No port given";

    /**
     * Shared result code set by the handlers: 1 when start or archive creation fails, 2 when
     * status finds no alive file, and 3 when a listed server does not answer. It stays 0 on
     * success, so main then returns without calling System.exit.
     */
    private static int exitStatus = 0;

    public static void main(String[] args) throws Exception {
        Log4jInit.init();
        Level level = Level.ERROR;
        LoggerProvider.init(null, level);
        // init for PGFW - required for getting pw
        ConfigProvider.init(new LoggerProvider(), new BeanProvider(), DefaultSupplierContext.getInstance());
        PassmanFactory.initSecurity();

        // A missing first argument or an unknown action name both give UNDEF.
        Action action = getAction(args);
        // cmd options depend from concrete action
        if (action == Action.UNDEF) {
            // Usage is printed with an empty Options set, because no action-specific options exist
            // yet.
            ParseException e = new ParseException("Missing valid action");
            // all options are relevant then
            CliOptionsProcessor.printUsageAndExit(e, new Options());
        }
        // The option set depends on the action, so the same flag can be accepted for one action
        // and rejected for another.
        Options options = CliOptions.getOptions(action);

        // This runs before command-line processing and handlePasswords, so both find the secret
        // store already initialised.
        SecretStoreInitializer.initialize(); // for passwords
        Configuration configuration = CliOptionsProcessor.processCommandLine(args, options);
        handlePasswords(configuration, action);

        CommandLine cmd = configuration.getCommandLine();

        // Only IllegalArgumentException is turned into a usage message for the current action. For
        // example, createArchive throws it when given several archive names. Any other exception
        // propagates out of main.
        try {
            if (action == Action.START) {
                startServer(configuration, cmd, options);
            } else if (action == Action.STOP) {
                stopServer(configuration, options);
            } else if (action == Action.STATUS) {
                serverStatus();
            } else if (action == Action.ASSETS) {
                serverAssets(configuration, options);
            } else if (action == Action.SETTINGS) {
                serverSettings(configuration, options);
            } else if (action == Action.CREATE_INSTANCE) {
                createInstance(configuration, cmd);
            } else if (action == Action.CREATE_ARCHIVE) {
                createArchive(configuration, cmd);
            } else if (action == Action.CREATE_DOCKER_FILE) {
                createDockerFile(configuration, cmd, options);
            } else if (action == Action.CREATE_KUBERNETES_FILE) {
                createKubernetesFile(configuration, cmd);
            } else if (action == Action.DOWNLOAD_SETTINGS) {
                downloadSettings(configuration, cmd);
            }
        } catch (IllegalArgumentException e) {
            CliOptionsProcessor.printUsageAndExit(e, options, action);
        }
        if (exitStatus != 0) {
            System.exit(exitStatus);
        }
    }

    /**
     * For every action except download_settings, checks for a config file update and replaces the
     * admin password with its decoded form, unless it came from the command line. Users missing
     * from the store only produce warnings. download_settings does not use the password store, so
     * only the gateway password is decoded, through the no-store handler.
     */
    private static void handlePasswords(Configuration configuration, Action action) {
        if (action != Action.DOWNLOAD_SETTINGS) {
            CliOptionsProcessor.checkConfigFileUpdate(configuration);
            if (!configuration.isAdminPwdFromCommandLine()) {
                PasswordHandling pwadmin = new PasswordHandling(configuration.getAdminUser(),
                        configuration.getAdminPassword(), PasswordType.ADMIN_PASSWORD);
                // The decoded value is what later HTTP admin calls and the launched server's
                // arguments receive.
                configuration.setAdminPassword(pwadmin.getDecoded());
            }
            if (configuration.isAdminPwdNotFound()) {
                ConsoleLog.out("Warning: admin user not found in store - disable admin user/password");
            }
            if (configuration.isGatewayPwdNotFound()) {
                ConsoleLog.out("Warning: gateway user not found in store - disable API gateway access");
            }
        } else { // for download_settings - no password store
            PasswordNoStoreHandling pwgw = new PasswordNoStoreHandling(configuration.getGatewayUser(),
                    configuration.getGatewayPassword(), PasswordType.GATEWAY_PASSWORD);
            configuration.setGatewayPassword(pwgw.getDecoded());
        }
    }

    private static void createDockerFile(Configuration configuration, CommandLine cmd, Options options)
            throws IOException {
        CreateDockerFile cdf = new CreateDockerFile(configuration, cmd, options);
        cdf.createDockerFile();
    }

    /**
     * Requires the gateway options and an archive name; the apis, apps and policies lists default
     * to empty. ConfigurationException is reported here with exit status 1, while
     * IllegalArgumentException reaches main's usage handler.
     */
    private static void createArchive(Configuration configuration, CommandLine cmd)
            throws Exception {
        CliOptionsProcessor.processMandatoryGatewayOptions(configuration, cmd);

        String archive = CliOptionsProcessor.getRequiredValue(cmd, CliOptions.ARCHIVE.longOpt());
        String apis = cmd.getOptionValue(CliOptions.APIS.longOpt(), ""); // can be empty
        String apps = cmd.getOptionValue(CliOptions.APPS.longOpt(), ""); // can be empty
        String policies = cmd.getOptionValue(CliOptions.POLICIES.longOpt(), ""); // can be empty

        try {
            // make sure the filenames are correct for that import call
            // only one archive to be created
            if (Strings.getCommaSeparated(archive).size() > 1) {
                throw new IllegalArgumentException("Only one archive permitted");
            }
            // The normalised name is used both for writing the archive and in the success message.
            archive = FileUtils.getZipFilename(archive);

            // The gateway check runs before AssetReader is created, so no assets are read from a
            // gateway that is not running.
            APIGatewayHttpUtils.checkApiGatewayRunning(configuration);

            AssetReader assetReader = new AssetReader(configuration);
            assetReader.createArchive(apis, apps, policies, archive);

            ConsoleLog.out("Archive file successfully created: " + (new File(archive)).getAbsolutePath());
        } catch (ConfigurationException e) {
            ConsoleLog.err("Error during archive creation: " + e.getMessage());
            exitStatus = 1;
        }
    }

    private static void createInstance(Configuration configuration, CommandLine cmd)
            throws IOException {
        CreateInstance ci = new CreateInstance(configuration, cmd);
        ci.create();
    }

    private static void createKubernetesFile(Configuration configuration, CommandLine cmd)
            throws IOException {
        CreateKubernetesFile cpf = new CreateKubernetesFile(cmd);
        cpf.create();
    }

    private static void downloadSettings(Configuration configuration, CommandLine cmd) {
        CreateSettings settings = new CreateSettings();
        settings.create(configuration, cmd);
    }

    /**
     * Scans the root directory, or the current directory when the root is empty, and takes a port
     * from each file name. A port of 0 means the file is not an alive file. Each port found is
     * then probed. A nonresponsive port sets status 3, and later responsive ports do not clear it.
     */
    private static void serverStatus() {
        Collection<Integer> activePorts = new ArrayList<>();
        String folderRoot = Environment.getRootDir();
        if (folderRoot.isEmpty()) {
            folderRoot = ".";
        }
        File folder = new File(folderRoot);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            // listFiles returns null when the directory cannot be read, which is then treated the
            // same as an empty directory.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    int port = Environment.getPortFromAliveFile(f.getName());
                    if (port != 0) {
                        activePorts.add(port);
                    }
                }
            }
        }
        if (activePorts.isEmpty()) {
            exitStatus = 2;
            ConsoleLog.err("No server active");
        } else {
            for (Integer activePort : activePorts) {
                // checkAlive tries the port as HTTP first and then as HTTPS, so a server on either
                // protocol counts as active.
                StatusCheck statusCheck = new StatusCheck();
                if (statusCheck.checkAlive(activePort)) {
                    ConsoleLog.err("Server active on port " + activePort);
                } else {
                    exitStatus = 3;
                    ConsoleLog.err("Server not responding on port " + activePort);
                }
            }
        }
    }

    private static void serverAssets(Configuration configuration, Options options) {
        // A primary port of 0 means no port was given, and the request needs one.
        if (configuration.getPrimaryPort() == 0) {
            ParseException e = new ParseException(ERR_MESSAGE_NO_PORT);
            CliOptionsProcessor.printUsageAndExit(e, options, Action.ASSETS);
        } else {
            DetailsView dv = new DetailsView();
            String apiDetails = dv.getDetails(configuration);
            ConsoleLog.err(apiDetails);
        }
    }

    private static void serverSettings(Configuration configuration, Options options) {
        SettingsView se = new SettingsView();
        // Passman info is fetched before the port check but printed after the settings. Without
        // verbose it is an empty string, and nothing extra is printed.
        String passmanInfo = configuration.isVerbose() ? se.getPassmanInfo() : "";

        if (configuration.getPrimaryPort() == 0) {
            ParseException e = new ParseException(ERR_MESSAGE_NO_PORT);
            CliOptionsProcessor.printUsageAndExit(e, options, Action.SETTINGS);
        } else {
            String settings = se.getSettings(configuration);
            ConsoleLog.err(settings);
        }

        if (Strings.isNonEmpty(passmanInfo)) {
            ConsoleLog.err(passmanInfo); // extra info for developers
        }
    }

    /**
     * Only the primary port is needed, because stopping through one connector stops all of them.
     */
    private static void stopServer(Configuration configuration, Options options) {
        // one port is sufficient to stop the server, all connectors are stopped
        int primaryPort = configuration.getPrimaryPort();
        if (primaryPort == 0) {
            ParseException e = new ParseException(ERR_MESSAGE_NO_PORT);
            CliOptionsProcessor.printUsageAndExit(e, options, Action.STOP);
        }

        StopServer s = new StopServer();
        String status = s.stop(configuration);
        ConsoleLog.err(status);
    }

    /**
     * Builds the java command line, refuses to start if a live server already owns the alive file
     * for the primary port, and validates the configuration. It then launches the server with
     * output redirected to per-port files. It waits up to 60 seconds for the alive file or a
     * failure marker in the error output. On any failure the exit status becomes 1 and the child
     * process is destroyed.
     */
    private static void startServer(Configuration configuration, CommandLine cmd,
            Options options) {
        // No exception anymore here, all errors are shown as error outputs
        CliOptionsProcessor.processEnvironmentVariables(configuration, false);
        int primaryPort = configuration.getPrimaryPort();
        if (primaryPort == 0) {
            ParseException e = new ParseException("No port specified");
            CliOptionsProcessor.printUsageAndExit(e, options, Action.START);
        }
        // The alive file name is derived from the primary port, and its appearance is the only
        // success signal the wait loop checks.
        File aliveFile = new File(Environment.getAliveFilename(primaryPort));
        // isServerActive may delete a stale alive file, which clears the way for the start.
        if (isServerActive(configuration, aliveFile)) {
            ConsoleLog.err("Server already active");
            exitStatus = 1;
            return;
        }

        // no such server already running - let's start
        CliOptionsProcessor.processServerOptions(configuration, cmd);
        if (!validate(configuration)) {
            exitStatus = 1;
            return;
        }

        String javaExePath = Environment.getJavaExePath();
        // Todo remove jar name from here
        String runnableJar = Environment.getRootDir() + MICROGATEWAY_SERVER_JAR;
        List<String> jvmOptions = configuration.getJvmOptions();

        // The resulting command is java, then the JVM options, then -Dfile.encoding=UTF-8, then
        // -jar with the root jar, followed by the configuration options. StandardCharsets.UTF_8
        // prints as "UTF-8".
        List<String> arguments = new ArrayList<>();
        arguments.add(javaExePath);
        if (!jvmOptions.isEmpty()) {
            arguments.addAll(jvmOptions);
        }
        arguments.add("-Dfile.encoding=" + StandardCharsets.UTF_8);
        arguments.add("-jar");
        arguments.add(runnableJar);

        Process serverProcess = null;
        try {
            addConfigurationOptions(arguments, configuration);
            if (configuration.isVerbose()) {
                ConsoleLog.err("startServer: " + getFormattedArguments(arguments));
            }

            // Output goes into the log path, or into the root directory when no log path is set.
            // For example, port 8090 gives gw.8090.out and gw.8090.err.
            File outfile = getServerOutputFile(configuration.getLogPath(), primaryPort, "out");
            File errfile = getServerOutputFile(configuration.getLogPath(), primaryPort, "err");

            ProcessBuilder processBuilder = new ProcessBuilder(arguments);
            processBuilder.redirectOutput(outfile);
            processBuilder.redirectError(errfile);

            // The child runs on its own after this call, and the CLI only observes it through
            // files.
            serverProcess = processBuilder.start();

            boolean started = false;
            boolean serverErrorFound = false;
            // Each pass sleeps one second, then checks for the alive file, then scans the error
            // file for the server's failure marker. The wait notice appears at passes 10, 20, 30,
            // 40 and 50.
            for (int i = 0; i < SERVER_STARTED_TIMEOUT; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (aliveFile.exists()) {
                    started = true;
                    break;
                }
                // The error file is reread on every pass. An IOException here leaves the loop
                // through the outer catch, which sets status 1 and destroys the process.
                String serverErrContent = getFileContent(errfile);
                if (serverErrContent.indexOf(">>> Microgateway server not started <<<") >= 0) {
                    serverErrorFound = true;
                    break;
                }
                if (i > 0 && i % 10 == 0) {
                    ConsoleLog.err("Wait for server to start ...");
                }
            }

            if (started) {
                boolean verbose = configuration.isVerbose();
                // if not verbose then show on warnings (ERROR SEVERITY)
                boolean onlyWarning = !verbose;
                // Without verbose only warning-prefixed lines are shown; with verbose every
                // prefixed line is shown.
                String filteredLines = getFilteredFileContent(outfile, onlyWarning);
                if (!filteredLines.isEmpty()) {
                    ConsoleLog.err(filteredLines);
                }
                // Only this branch leaves the server running; every failure path below sets a
                // nonzero status.
                configuration.writeStartedMessage();
            } else {
                // Distinguishes a failure reported by the server from the case where the poll
                // count ran out.
                String addText = serverErrorFound ? "" : "(timeout exceeded)";
                ConsoleLog.err("Start of process failed " + addText + ": \n"
                        + getErrorFileContent(errfile));
                exitStatus = 1;
            }
        } catch (RuntimeException | IOException e) {
            ConsoleLog.err("Exception during start server: " + e);
            e.printStackTrace();
            exitStatus = 1;
        }
        // serverProcess is still null if the failure happened before start(), so there is nothing
        // to destroy then.
        if (exitStatus != 0 && serverProcess != null) {
            serverProcess.destroy();
        }
    }

    /**
     * Returns true when the alive file exists and the server answers a ping, and also when a stale
     * file cannot be deleted, which blocks the start. Returns false when there is no file or the
     * stale file was removed.
     */
    private static boolean isServerActive(Configuration configuration, File aliveFile) {
        if (aliveFile.exists()) {
            PingServer p = new PingServer();
            if (!p.ping(configuration)) {
                ConsoleLog.err("Server file present but server apparently not active");
                // delete the file
                if (!FileUtil.delete(aliveFile)) {
                    ConsoleLog.err("Server file " + aliveFile.getAbsolutePath()
                            + " cannot be accessed, starting aborted");
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole file as UTF-8, so a missing or unreadable file raises IOException to the
     * caller.
     */
    private static String getFileContent(File file) throws IOException {
        return new String(Files.readAllBytes(
                Paths.get(file.getAbsolutePath())), StandardCharsets.UTF_8.toString());
    }

    private static String getFilteredFileContent(File file, boolean onlyWarnings) {
        StringBuilder sb = new StringBuilder();
        List<String> fileLines = Arrays.asList(""); // return empty string if error situation
        try {
            fileLines = Files.readAllLines(Paths.get(file.getAbsolutePath()),
                    StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
        for (String fileLine : fileLines) {
            if ((!onlyWarnings && ConsoleLog.isPrefixLine(fileLine)) ||
                    (onlyWarnings && ConsoleLog.isWarningPrefixLine(fileLine))) {
                // Drops the two-character "> " prefix that the filters above matched on.
                sb.append(fileLine.substring("> ".length()) + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * When the ConfigurationException class name appears after offset 0, the text before it is cut
     * off. When it is absent (offset -1), the whole content is kept.
     */
    private static String getErrorFileContent(File file) throws IOException {
        String content = getFileContent(file);
        int off = content.indexOf(ConfigurationException.class.getName());
        if (off > 0) {
            content = content.substring(off);
        }
        return content;
    }

    /**
     * Each setting is passed to the server as "-short value". Null or empty strings are skipped by
     * addOpt. Values built with String.valueOf are never empty, so the sync, interval, timeout and
     * connection settings are always passed. Truststore and keystore parameters are derived from
     * the import lists, keyed by the short option of each flag.
     */
    private static void addConfigurationOptions(List<String> arguments,
            Configuration configuration) throws IOException {
        String configFile = configuration.getConfigFile();
        addOpt(arguments, CliOptions.CONFIG, configFile);

        if (configuration.getHttpPort() != 0) {
            addOpt(arguments, CliOptions.HTTP_PORT, configuration.getHttpPortString());
        }
        if (configuration.getHttpsPort() != 0) {
            addOpt(arguments, CliOptions.HTTPS_PORT, configuration.getHttpsPortString());
        }
        addOpt(arguments, CliOptions.API_GATEWAY, configuration.getGatewayURL());
        addOpt(arguments, CliOptions.API_GATEWAY_USER, configuration.getGatewayUser());
        addOpt(arguments, CliOptions.API_GATEWAY_PASSWORD, configuration.getGatewayPassword());
        addOpt(arguments, CliOptions.API_GATEWAY_DIR, configuration.getGatewayDir());
        addOpt(arguments, CliOptions.BASE_PATH, configuration.getBasePath());
        addOpt(arguments, CliOptions.ADMIN_PATH, configuration.getAdminPath());
        addOpt(arguments, CliOptions.ADMIN_USER, configuration.getAdminUser());
        addOpt(arguments, CliOptions.ADMIN_PASSWORD, configuration.getAdminPassword());
        addOpt(arguments, CliOptions.ARCHIVE, configuration.getArchiveFile());
        addOpt(arguments, CliOptions.APIS, configuration.getApis());
        addOpt(arguments, CliOptions.APPS, configuration.getApps());
        addOpt(arguments, CliOptions.POLICIES, configuration.getPolicies());
        addOpt(arguments, CliOptions.LOG_LEVEL, configuration.getLogLevel());
        addOpt(arguments, CliOptions.LOG_PATH, configuration.getLogPath());
        addOpt(arguments, CliOptions.USER_AUTH, configuration.getUserAuthString());
        addSwitchOpt(arguments, CliOptions.VERBOSE, configuration.isVerbose());
        addOpt(arguments, CliOptions.DOWNLOAD_SETTINGS, configuration.getDownloadSettings());
        addOpt(arguments, CliOptions.APPS_SYNC, String.valueOf(configuration.isApplicationSyncEnabled()));
        addOpt(arguments, CliOptions.APPS_TO_SYNC, configuration.getApplicationsToSync());
        addOpt(arguments, CliOptions.APPS_SYNC_INTERVAL,
                String.valueOf(configuration.getASPollingIntervalSecs()));
        addOpt(arguments, CliOptions.APPS_SYNC_TIMEOUT,
                String.valueOf(configuration.getASConnectionTimeoutSecs()));
        addOpt(arguments, CliOptions.MAX_CONNECTIONS,
                String.valueOf(configuration.getMaxParallelConnections()));
        addOpt(arguments, CliOptions.IMPORT_TRUST_FILE,
                TruststoreManager.getKeyAndTruststoreParameter(configuration.getTruststoreImportList(),
                        CliOptions.IMPORT_TRUST_FILE.shortOpt()));
        addOpt(arguments, CliOptions.IMPORT_TRUST_PW,
                TruststoreManager.getKeyAndTruststoreParameter(configuration.getTruststoreImportList(),
                        CliOptions.IMPORT_TRUST_PW.shortOpt()));
        addOpt(arguments, CliOptions.IMPORT_KEY_FILE,
                TruststoreManager.getKeyAndTruststoreParameter(configuration.getKeystoreImportList(),
                        CliOptions.IMPORT_KEY_FILE.shortOpt()));
        addOpt(arguments, CliOptions.IMPORT_KEY_PW,
                TruststoreManager.getKeyAndTruststoreParameter(configuration.getKeystoreImportList(),
                        CliOptions.IMPORT_KEY_PW.shortOpt()));
        addOpt(arguments, CliOptions.SERVICE_REGISTRIES,
                Strings.getStringFromList(configuration.getPublishRegistries()));
        addOpt(arguments, CliOptions.IGNORE_APINAME, configuration.getIgnoreApiName());
    }

    /**
     * Adds a pair of list entries, the flag and then its value, or nothing at all when the value
     * is null or empty.
     */
    private static void addOpt(List<String> arguments, CLIOpt opt, String value) {
        if (value != null && !value.isEmpty()) {
            arguments.add("-" + opt.shortOpt());
            arguments.add(value);
        }
    }

    /**
     * A switch adds only its flag, and only when true.
     */
    private static void addSwitchOpt(List<String> arguments, CLIOpt opt, boolean value) {
        if (value) {
            arguments.add("-" + opt.shortOpt());
        }
    }

    /**
     * Runs the checks in order, and the first failure prints a message and returns false. Each
     * archive named must be an existing regular file, and the log level must parse. The HTTP and
     * HTTPS ports must differ, for example 8080 for both is rejected. Downloads need a gateway
     * URL, and a non-empty user_auth must be a permitted value.
     */
    private static boolean validate(Configuration configuration) {
        String archiveFile = configuration.getArchiveFile();
        if (archiveFile != null && !archiveFile.isEmpty()) {
            String[] files = configuration.getArchiveFiles();
            for (String file : files) {
                File f = new File(file);
                if (!f.exists() || !f.isFile()) {
                    ConsoleLog.err("Not a valid archive file specified: " + file);
                    return false;
                }
            }
        }
        try {// check validity of level value
            Logger.determineLevel(configuration.getLogLevel());
        } catch (RuntimeException e) {
            ConsoleLog.err(e.getMessage());
            return false;
        }
        if (configuration.getHttpPort() == configuration.getHttpsPort()) {
            ConsoleLog.err("Ambiguous port definitions");
            return false;
        }
        // if any download activated then the config URL must be set
        if (configuration.isAnyDownload() && configuration.getGatewayURL().isEmpty()) {
            ConsoleLog.err("API Gateway URL is required");
            return false;
        }
        String userAuth = configuration.getUserAuthString();
        if (!userAuth.isEmpty() && !UserAuth.validate(userAuth)) {
            ConsoleLog.err("Invalid user_auth value, permitted: " + UserAuth.allValues());
            return false;
        }
        return true;
    }

    /**
     * Falls back to the root directory when no log path is given, and creates the directory if it
     * is missing. The name has the form gw.<port>.<extension>.
     */
    private static File getServerOutputFile(String rootDir, int port, String extension) {
        if (Strings.isEmpty(rootDir)) {
            rootDir = Environment.getRootDir();
        }

        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = Environment.appendSeparator(rootDir) + "gw." +
                port + "." + extension;
        return new File(path);
    }

    /**
     * Action.getEnum rejecting the value leaves UNDEF, which main reports as a missing action.
     */
    private static Action getAction(String[] args) {
        Action action = Action.UNDEF;
        if (args.length > 0) {
            String value = args[0];
            try { // looking for a valid action?
                action = Action.getEnum(value);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return action;
    }

    /**
     * Formats the launch command for verbose output. Each argument starting with "-" is written
     * with three spaces in front, and the next non-flag argument ends the line. Values after
     * password flags are shown as "*", and the verbose switch is left out. For example,
     * "-Dfile.encoding=UTF-8" has no value, so it shares a line with "-jar" and the jar path.
     */
    private static String getFormattedArguments(List<String> arguments) {
        StringBuilder sb = new StringBuilder();
        boolean isPwd = false;
        for (String arg : arguments) {
            if (arg.startsWith("-")) {
                if (CliOptions.VERBOSE.shortOpt().equals(arg.substring(1))) {
                    continue;
                } else {
                    sb.append("   ");
                    sb.append(arg);
                    sb.append(" ");
                    if (CliOptions.isPassword(arg.substring(1))) {
                        isPwd = true;
                    }
                }
            } else {
                sb.append(isPwd ? "*" : arg);
                sb.append("\n");
                isPwd = false;
            }
        }
        return sb.toString();
    }
}
