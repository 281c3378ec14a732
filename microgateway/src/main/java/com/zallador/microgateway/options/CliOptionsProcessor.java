package com.zallador.microgateway.options;

import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.options.yaml.ConfigurationReader;
import com.zallador.microgateway.options.yaml.YAMLConfiguration;
import com.zallador.microgateway.options.yaml.YAMLEnvironmentVariables;
import com.zallador.microgateway.security.KeyAndTrustStoreEntry;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Utility class for processing command line options.
 * 
 *
 */
public final class CliOptionsProcessor {
	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private static final ILogger logger = LOG_RES.logger();

	private CliOptionsProcessor() {
		// utility pattern
	}
	
	/**
	 * Check for command line unknown options/switches.
	 * 
	 * @param args command line arguments
	 * @param options expected command line options
	 * @return Configuration configuration filled from command line
	 */
	public static Configuration processCommandLine(String args[], Options options) {
		// The factory returns a new Configuration on every call, so each parse starts from a fresh
		// object and the cast is safe.
		Configuration configuration = (Configuration) ConfigurationFactory.getInstance();
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = null;
		try {
		    cmd = parser.parse(options, args);
		    // A lone "-" is not rejected by the parser and ends up among the leftover arguments,
		    // so it is refused explicitly here.
		    if( cmd.getArgList().contains( "-" )) {
		    	throw new ParseException("invalid '-' argument");
		    }
		}
		catch (ParseException e) {
		    // printUsageAndExit ends the JVM, so cmd is never null past this point.
		    printUsageAndExit(e, options);
		}
		// The command line is kept on the configuration so that later steps can read
		// action-specific options from it.
		configuration.setCommandLine(cmd);
		String configFile = cmd.getOptionValue(CliOptions.CONFIG.longOpt());
		if (configFile != null) {
			logger.traceString("configFile: " + configFile);
			try {
				// The YAML file is read before the command line options are applied, so explicit
				// command line values overwrite values from the file.
				YAMLConfiguration config = ConfigurationReader.read(configFile);
				configuration.setConfig(config);
				configuration.setConfigFile(configFile);
			}
			catch (ConfigurationException e) {
				// A broken config file is reported through the same usage-and-exit path as a bad
				// option.
				ParseException parseException = new ParseException(e.getMessage());
				printUsageAndExit(parseException, options);
			}
		}
		// Common options and JVM options are applied after the config file, so the command line
		// wins.
		processCommonOptions(configuration, cmd);
		processJvmOptions(configuration, cmd);
		return configuration;
	}
	
	/**
	 * Process all major command line options which may be used by all commands.
	 * 
	 * @param configuration filled with values retrieved from command line arguments 
	 * @param cmd raw command line arguments
	 */
	private static void processCommonOptions(Configuration configuration, CommandLine cmd) {
		// getOptionIntValue returns 0 when the option is absent or not a number, so 0 means "keep
		// the configured port".
		int httpPort = getOptionIntValue(cmd, CliOptions.HTTP_PORT.longOpt());
		if (httpPort != 0) {
			configuration.setHttpPort(httpPort);
		}
		int httpsPort = getOptionIntValue(cmd, CliOptions.HTTPS_PORT.longOpt());
		if (httpsPort != 0) {
			configuration.setHttpsPort(httpsPort);
		}
		String adminUser = cmd.getOptionValue(CliOptions.ADMIN_USER.longOpt());
		if (adminUser != null) {
			configuration.setAdminUser(adminUser);
		}
		String adminPassword = cmd.getOptionValue(CliOptions.ADMIN_PASSWORD.longOpt());
		if (adminPassword != null) {
			configuration.setAdminPassword(adminPassword);
			// This flag makes checkConfigFileUpdate skip rewriting passwords in the config file.
			configuration.setAdminPwdFromCommandLine(true);
		}
		String gatewayPassword = cmd.getOptionValue(CliOptions.API_GATEWAY_PASSWORD.longOpt());
		if (gatewayPassword != null) {
			configuration.setGatewayPassword(gatewayPassword);
			configuration.setGatewayPwdFromCommandLine(true);
		}
		// Verbose is always overwritten, so a verbose setting from the config file is reset to
		// false unless the switch is given.
		configuration.setVerbose(cmd.hasOption(CliOptions.VERBOSE.longOpt()));
	}
	
	/**
	 * Process all JVM options from command line.
	 * 
	 * @param configuration filled with values retrieved from command line
	 * @param cmd raw command line arguments
	 */
	private static void processJvmOptions(Configuration configuration, CommandLine cmd) {
		String[] options = cmd.getOptionValues(CliOptions.JVM_OPTION.longOpt());
		// An absent or empty option keeps any JVM options already present in the configuration.
		if (options != null && options.length > 0) {
			configuration.setJvmOptions(Arrays.asList(options));
		}
	}
	
	/**
	 * Process all options for REST admin server from command line.
	 * 
	 * @param configuration filled with values retrieved from command line arguments
	 * @param cmd raw command line arguments
	 */
	public static void processServerOptions(Configuration configuration, CommandLine cmd) {
		logger.traceString("processServerOptions: " + cmd);
		String gatewayURL = cmd.getOptionValue(CliOptions.API_GATEWAY.longOpt());
		if (gatewayURL != null) {
			configuration.setGatewayURL(gatewayURL);
		}
		String gatewayUser = cmd.getOptionValue(CliOptions.API_GATEWAY_USER.longOpt());
		if (gatewayUser != null) {
			configuration.setGatewayUser(gatewayUser);
		}
		String gatewayPassword = cmd.getOptionValue(CliOptions.API_GATEWAY_PASSWORD.longOpt());
		if (gatewayPassword != null) {
			configuration.setGatewayPassword(gatewayPassword);
		}
		String gatewayDir = cmd.getOptionValue(CliOptions.API_GATEWAY_DIR.longOpt());
		if (gatewayDir != null) {
			configuration.setGatewayDir(gatewayDir);
		}
		String archiveFile = cmd.getOptionValue(CliOptions.ARCHIVE.longOpt());
		if (archiveFile != null) {
			configuration.setArchiveFile(archiveFile);
		}
		String apis = cmd.getOptionValue(CliOptions.APIS.longOpt());
		if (apis != null) {
			configuration.setApis(apis);
		}
		String apps = cmd.getOptionValue(CliOptions.APPS.longOpt());
		if (apps != null) {
			configuration.setApps(apps);
		}
		String policies = cmd.getOptionValue(CliOptions.POLICIES.longOpt());
		if (policies != null) {
			configuration.setPolicies(policies);
		}
		String logLevel = cmd.getOptionValue(CliOptions.LOG_LEVEL.longOpt());
		if (logLevel != null) {
			configuration.setLogLevel(logLevel);
		}
		String logPath = cmd.getOptionValue(CliOptions.LOG_PATH.longOpt());
		if (logPath != null) {
			configuration.setLogPath(logPath);
		}
		String userAuthString = cmd.getOptionValue(CliOptions.USER_AUTH.longOpt());
		if (userAuthString != null) {
			configuration.setUserAuth(userAuthString);
		}
		String downloadSettings = cmd.getOptionValue(CliOptions.DOWNLOAD_SETTINGS.longOpt());
		if (downloadSettings != null) {
			configuration.setDownloadSettings(downloadSettings);
		}
		String appsSync = cmd.getOptionValue(CliOptions.APPS_SYNC.longOpt());
		if (appsSync != null) {
			// Any value other than "true" (in any case) turns application sync off instead of
			// being rejected.
			configuration.setApplicationSyncEnabled(Boolean.TRUE.toString().equalsIgnoreCase(appsSync));
		}
		String appsToSync = cmd.getOptionValue(CliOptions.APPS_TO_SYNC.longOpt());
		if (appsToSync != null) {
			configuration.setApplicationsToSync(appsToSync);
		}
		// Zero and negative intervals keep the configured default.
		int appsToSyncIv = getOptionIntValue(cmd, CliOptions.APPS_SYNC_INTERVAL.longOpt()); 
		if (appsToSyncIv > 0) {
			configuration.setASPollingIntervalSecs(appsToSyncIv);
		}
		int appsToSyncCt = getOptionIntValue(cmd, CliOptions.APPS_SYNC_TIMEOUT.longOpt()); 
		if (appsToSyncCt > 0) {
			configuration.setASConnectionTimeoutSecs(appsToSyncCt);
		}
		int maxParallelConnections = getOptionIntValue(cmd, CliOptions.MAX_CONNECTIONS.longOpt()); 
		if (maxParallelConnections > 0) {
			configuration.setMaxParallelConnections(maxParallelConnections);
		}
		String serviceRegistryNames = cmd.getOptionValue(CliOptions.SERVICE_REGISTRIES.longOpt());
		if (serviceRegistryNames != null) {
			// For example "a,b" is stored as the two registries a and b.
			configuration.setPublishRegistries(Strings.getCommaSeparated(serviceRegistryNames));
		}
		String ignoreApiName = cmd.getOptionValue(CliOptions.IGNORE_APINAME.longOpt());
		if (ignoreApiName != null) {
			configuration.setIgnoreApiName(ignoreApiName);
		}
		String basePath = cmd.getOptionValue(CliOptions.BASE_PATH.longOpt());
		if (basePath != null) {
			configuration.setBasePath(basePath);
		}
		String adminPath = cmd.getOptionValue(CliOptions.ADMIN_PATH.longOpt());
		if (adminPath != null) {
			configuration.setAdminPath(adminPath);
		}
		// The truststore and keystore lists are always replaced, with an empty list when no import
		// files are given.
		setTruststoreValues(configuration, cmd);
		setKeystoreValues(configuration, cmd);
	}
	
	/**
	 * Retrieve the global truststore related settings from command line and
	 * store it into properties.
	 * 
	 * @param configuration configuration filled with values retrieved from command line
	 * @param cmd raw command line arguments
	 */
	public static void setTruststoreValues(IConfiguration configuration, CommandLine cmd) {
		configuration.setTruststoreImportList(getKeyTruststoreValues(cmd, CliOptions.IMPORT_TRUST_FILE, CliOptions.IMPORT_TRUST_PW));
	}
	
	/**
	 * Retrieve the global keystore related settings from command line and
	 * store it into properties.
	 * 
	 * @param configuration configuration filled with values retrieved from command line
	 * @param cmd raw command line arguments
	 */
	public static void setKeystoreValues(IConfiguration configuration, CommandLine cmd) {
		configuration.setKeystoreImportList(getKeyTruststoreValues(cmd, CliOptions.IMPORT_KEY_FILE, CliOptions.IMPORT_KEY_PW));
	}
	
	/**
	 * Retrieve the keystore/truststore related settings from command line and
	 * store it as list of key and truststore entries.
	 * 
	 * @param cmd raw command line arguments
	 * @param fileOpt parameter path option, e.g. {@link CliOptions#IMPORT_KEY_FILE}
	 * @param pwOpt parameter password option, e.g. {@link CliOptions#IMPORT_KEY_PW}
	 * @return List list containing pairs of file path and password
	 */
	private static List<KeyAndTrustStoreEntry> getKeyTruststoreValues(CommandLine cmd, CLIOpt fileOpt, CLIOpt pwOpt) {
		List<KeyAndTrustStoreEntry> truststoreImportList = new ArrayList<>();
		String importFiles = cmd.getOptionValue(fileOpt.longOpt());
		logger.traceString("importFiles: " + importFiles);
		// With no file option there is nothing to import, and the password option is not read at
		// all.
		List<String> fileList = Strings.getCommaSeparated(importFiles);
		if (!fileList.isEmpty()) {
			String importPasswords = cmd.getOptionValue(pwOpt.longOpt());
			List<String> passwordList = Strings.getCommaSeparated(importPasswords);
			// Extra passwords are ignored, but fewer passwords than files is an error. For
			// example, two files with one password fails.
			if (fileList.size() > passwordList.size()) {
				throw new IllegalArgumentException("Incompatible parameter count of " + fileOpt.longOpt() + " and " + pwOpt.longOpt());
			}
			for( int i=0; i < fileList.size(); i++) {
				truststoreImportList.add(new KeyAndTrustStoreEntry(fileList.get(i), passwordList.get(i)));
				// Importing keys or certificates requires the gateway directory. The check runs
				// inside the loop but only the first pass can fail.
				if (Strings.isEmpty(cmd.getOptionValue(CliOptions.API_GATEWAY_DIR.longOpt()))) {
					throw new IllegalArgumentException("Mandatory parameter " + CliOptions.API_GATEWAY_DIR.longOpt() + " is missing");
				}
			}
		}
		return truststoreImportList;
	}
	
	/**
	 * Supply all configuration with values from environment variables.
	 * 
	 * @param configuration configuration filled with values retrieved from environment variables
	 */
	public static void processEnvironmentVariables(IConfiguration configuration, boolean considerMappings, boolean displayEnvs) {
		YAMLEnvironmentVariables yamlEnvVars = new YAMLEnvironmentVariables(configuration, considerMappings);
		yamlEnvVars.setDisplayEnvs(displayEnvs);
		yamlEnvVars.checkAndUpdate();
	}

	/**
	 * Supply all configuration with values from environment variables.
	 * 
	 * @param configuration configuration filled with values retrieved from environment variables
	 */
	public static void processEnvironmentVariables(IConfiguration configuration, boolean considerMappings) {
		processEnvironmentVariables(configuration, considerMappings, false);
	}
	
	/**
	 * Retrieve all mandatory parameters for gateway access, i.e. API Gateway URL, user and password.
	 * 
	 * @param configuration filled with values retrieved from command line and environment
	 * @param cmd raw command line arguments
	 */
	public static void processMandatoryGatewayOptions(Configuration configuration, CommandLine cmd) {
		String gatewayURL = cmd.getOptionValue(CliOptions.API_GATEWAY.longOpt());
		if (gatewayURL != null) {
			configuration.setGatewayURL(gatewayURL);
		}
		// Each value may already come from the config file or environment; the command line
		// overrides it, and the final value must be non-empty.
		checkMandatory(configuration.getGatewayURL(), CliOptions.API_GATEWAY.longOpt());
		String gatewayUser = cmd.getOptionValue(CliOptions.API_GATEWAY_USER.longOpt());
		if (gatewayUser != null) {
			configuration.setGatewayUser(gatewayUser);
		}
		checkMandatory(configuration.getGatewayUser(), CliOptions.API_GATEWAY_USER.longOpt());
		String gatewayPassword = cmd.getOptionValue(CliOptions.API_GATEWAY_PASSWORD.longOpt());
		if (gatewayPassword != null) {
			configuration.setGatewayPassword(gatewayPassword);
		}
		checkMandatory(configuration.getGatewayPassword(), CliOptions.API_GATEWAY_PASSWORD.longOpt());
	}
	
	/**
	 * Check for some mandatory parameter.
	 * 
	 * @param arg argument to be checked
	 * @param optionName name of corresponding command line option
	 */
	private static void checkMandatory(String arg, String optionName) {
		// A missing option and an empty value are reported with different messages.
		if (arg == null) {
			throw new IllegalArgumentException("missing mandatory parameter " + optionName);
		}
		else if (arg.isEmpty()) {
			throw new IllegalArgumentException("no value for mandatory parameter " + optionName);
		}
	}
	
	/**
	 * Enhance the given configuration by checking some entries.
	 * If there is an encoded password, e.g. {encoded}xyz, these entries will be decoded. 
	 * 
	 * @param configuration filled with values retrieved from command line, environment or config
	 */
	public static void checkConfigFileUpdate(Configuration configuration) {
		if (configuration.getConfigFile() != null) {
			// Passwords given on the command line mean the file entries are left untouched and not
			// re-encoded.
			if (!configuration.isAnyPwdFromCommandLine()) {
				PasswordHandling pwadmin = new PasswordHandling(configuration.getAdminUser(), configuration.getAdminPassword(), PasswordType.ADMIN_PASSWORD);
				PasswordHandling pwgateway = new PasswordHandling(configuration.getGatewayUser(), configuration.getGatewayPassword(), PasswordType.GATEWAY_PASSWORD);
				// The handlers are passed to update before the plain passwords are set back into
				// the configuration, so the configuration can still rewrite its file entries.
				configuration.update(pwadmin, pwgateway);
				configuration.setAdminPassword(pwadmin.getDecoded());
				configuration.setGatewayPassword(pwgateway.getDecoded());
				if (pwadmin.isNotFound()) {
					configuration.setAdminPwdNotFound();
				}
				if (pwgateway.isNotFound()) {
					configuration.setGatewayPwdNotFound();
				}
			}
		}
	}
	
	/**
	 * Retrieve an option value in case it is an integer value.
	 * 
	 * @param cmd raw command line arguments
	 * @param optionName name of command line option
	 * @return int value of option, 0 if absent or not a number
	 */
	private static int getOptionIntValue(CommandLine cmd, String optionName) {
		String arg = cmd.getOptionValue(optionName);
		return Strings.getInteger(arg);
	}

	/**
	 * Retrieve an option value and raise an exception if there is no value.
	 * 
	 * @param cmd raw command line arguments
	 * @param optionName name of command line option
	 * @return String value of option, exception if absent
	 */
	public static String getRequiredValue(CommandLine cmd, String optionName) {
		String arg = cmd.getOptionValue(optionName);
		checkMandatory(arg, optionName);
		return arg;
	}
	
	/**
	 * Check whether the "all" selection value is issued.
	 * 
	 * @param option value of option
	 * @return boolean true if "all" is addressed
	 */
	public static boolean isAllSelected(String option) {
		// Only the exact literal "__ALL__" counts; the check is case-sensitive.
		return option != null && option.equals("__ALL__");
	}
	
	/**
	 * Display usage and exit.
	 * 
	 * @param e counted exception
	 * @param options list of all available CLI options
	 */
	public static void printUsageAndExit(Exception e, Options options) {
		printUsageAndExit(e, options, Action.UNDEF);
	}

	/**
	 * Display usage message and exit.
	 * 
	 * @param e exception
	 * @param options recognized command options
	 * @param action action requesting the help (action undefined if the help text should provide the general parameter usage)
	 */
	public static void printUsageAndExit(Exception e, Options options, Action action) {
		// The exception message is printed first, before the help text.
		System.out.println(e.getMessage());
		HelpFormatter formatter = new HelpFormatter();
		// A known action gets its own help header; otherwise the general list of actions is shown.
		if (action != Action.UNDEF) {
			formatter.printHelp("microgateway " + action, options);
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append("microgateway <action> <options>\n").
			append("\naction:\n\n").
			append(assembleActionForUsage(Action.START, "Start a Microgateway server")).
			append(assembleActionForUsage(Action.STOP, "Stop a Microgateway server")).
			append(assembleActionForUsage(Action.STATUS, "Check Microgateway server(s) started or stopped")).
			append(assembleActionForUsage(Action.ASSETS, "Display asset details of a running server")).
			append(assembleActionForUsage(Action.SETTINGS, "Display the system settings of a running server")).
			append(assembleActionForUsage(Action.CREATE_INSTANCE, "Create a zipped instance of Microgateway")).
			append(assembleActionForUsage(Action.CREATE_ARCHIVE, "Create a zipped archive of assets")).
			append(assembleActionForUsage(Action.CREATE_DOCKER_FILE, "Create a Docker file")).
			append(assembleActionForUsage(Action.CREATE_KUBERNETES_FILE, "Create a Kubernetes deployment file")).
			append(assembleActionForUsage(Action.DOWNLOAD_SETTINGS, "Download settings file from API Gateway")).
			append("\n");
			formatter.printHelp(sb.toString(), options);
		}
		// This always ends the process with status 1, so callers never continue.
		System.exit(1);
	}
	
	/**
	 * Helper for creating a text line describing an action in the usage message.
	 * 
	 * @param action action to be included in usage text
	 * @param description text description of action
	 * @return usage text line, i.e. "   stop                 - stop a Microgateway server"
	 */
	private static String assembleActionForUsage(Action action, String description) {
		// The action name is left-aligned and padded to 20 characters so the descriptions line up.
		return String.format("   %-20s - %s\n", action, description);
	}
}
