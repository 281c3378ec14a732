/*
 * Generates a Dockerfile and a matching shell entrypoint script for running the microgateway
 * server in a container. The class reads most settings from the parsed command line, and takes the
 * ports, JVM options and key/truststore import lists from the shared Configuration.
 * createDockerFile drives everything in a fixed order: it checks the ports, picks the base image
 * and JRE, stages config, user, password, store and archive files into a tmp-docker folder, and
 * then writes the Dockerfile instructions. It finishes by writing the entrypoint script, which
 * runs the Java server and, when asked, sibling processes under one TERM handler.
 */
package com.zallador.microgateway.cli;

import com.zallador.microgateway.auth.MicrogatewayPasswordManager;
import com.zallador.microgateway.auth.UserManager;
import com.zallador.microgateway.options.Action;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.Jre;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.security.KeyAndTrustStoreImportResult;
import com.zallador.microgateway.security.TruststoreManager;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Strings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class CreateDockerFile {
	
	/**
	 * Numeric uid and gid used in every chown and COPY --chown instruction and in the final USER
	 * instruction, so the files and the running process share one owner.
	 */
	private static final int SAGADMIN_ID = 1724;
	
	private static final String SAGADMIN_USER = "sagadmin";
	
	/**
	 * Staging folder name under the microgateway directory; every staged file is referenced in
	 * COPY as ./tmp-docker/<name>, which resolves only if the image is built with that directory
	 * as context.
	 */
	private static final String TMP_DOCKER_DIR = "tmp-docker";
	
	private static final String DOCKER_SCRIPT_FILE = "docker-entrypoint.sh";
	
	private static final String ALPINE_BASE = "alpine:latest";
	
	/**
	 * Sentinel default for the base image and JRE options; it lets the code tell "not given" apart
	 * from any real value and fill in a default later.
	 */
	private static final String UNSPECIFIED = "unspecified";

	private Configuration configuration;
	private CommandLine commandLine;
	/**
	 * Kept only so checkPorts can print usage for the create-docker-file action.
	 */
	private Options options;
	
	public CreateDockerFile(Configuration configuration, CommandLine commandLine, Options options) {
		this.configuration = configuration;
		this.commandLine = commandLine;
		this.options = options;
		// Runs at construction so the shared configuration already holds the processor's
		// truststore and keystore values before processKeyAndTruststores reads its import lists
		// from it.
		setKeyAndTruststoreValues();
	}
	
	private void setKeyAndTruststoreValues() { 
		CliOptionsProcessor.setTruststoreValues(configuration, commandLine);
		CliOptionsProcessor.setKeystoreValues(configuration, commandLine);
	}

	//Note: this method mostly works on the command line arguments and
	//extracts from the configuration only the option values it needs. 
	public void createDockerFile() throws IOException {
		// Handle optional arguments and defaults
		String configFile = commandLine.getOptionValue(CliOptions.CONFIG.longOpt(), "");
		// An empty config option becomes null, and null is the only signal later used to skip both
		// the config COPY line and the -c argument.
		Path configFilePath = !configFile.isEmpty() ? Paths.get(configFile) : null;
		String archiveList = commandLine.getOptionValue(CliOptions.ARCHIVE.longOpt(), "");
		String apis = commandLine.getOptionValue(CliOptions.APIS.longOpt(), "");
		String apps = commandLine.getOptionValue(CliOptions.APPS.longOpt(), "");
		String policies = commandLine.getOptionValue(CliOptions.POLICIES.longOpt(), "");
		String dockerFile = commandLine.getOptionValue(CliOptions.DOCKER_FILE.longOpt(), "Microgateway_DockerFile");
		String dockerFrom = commandLine.getOptionValue(CliOptions.DOCKER_FROM.longOpt(), UNSPECIFIED);
		// The Docker directory is the one required option; the script, the staging folder and the
		// Dockerfile COPY sources all hang off it.
		String microgwDir = CliOptionsProcessor.getRequiredValue(commandLine,
				CliOptions.DOCKER_DIR.longOpt());
		// Only one trailing separator is stripped, e.g. "/srv/mg/" becomes "/srv/mg", so that the
		// "%s/%s" joins below don't produce a double slash.
		if (microgwDir.endsWith("/")||microgwDir.endsWith("\\")) {
			microgwDir = microgwDir.substring(0, microgwDir.length()-1);
		}
		String gatewayUrl = commandLine.getOptionValue(CliOptions.API_GATEWAY.longOpt(), "");
		String gatewayUser = commandLine.getOptionValue(CliOptions.API_GATEWAY_USER.longOpt(), "");
		String gatewayDir = commandLine.getOptionValue(CliOptions.API_GATEWAY_DIR.longOpt(), "");
		String userAuth = commandLine.getOptionValue(CliOptions.USER_AUTH.longOpt(), "");
		String logLevel = commandLine.getOptionValue(CliOptions.LOG_LEVEL.longOpt(), "ERROR");
		String jreName = commandLine.getOptionValue(CliOptions.JRE.longOpt(), UNSPECIFIED);
		String exec = commandLine.getOptionValue(CliOptions.EXEC.longOpt(), "");
		boolean msr = commandLine.hasOption(CliOptions.MSR.longOpt());
		
		// Each JVM option is later followed by a space in the java command line, in list order.
		List<String> jvmOptions = configuration.getJvmOptions();
		Jre jre = Jre.NONE;
		
		int httpPort = configuration.getHttpPort();
		int httpsPort = configuration.getHttpsPort();
		// Port 0 means "not configured" throughout: appendPorts and buildCmd skip it, and only the
		// case where both ports are 0 is rejected here.
		checkPorts(httpPort, httpsPort);
		
		// Apply gateway directory option
		if (Strings.isNonEmpty(gatewayDir)) {
			// This must happen before the locate* and store-import calls below, which read the
			// configuration.
			configuration.setGatewayDir(gatewayDir);
		}
		
		//Apply defaults and complete parameters
		dockerFrom = getDockerFrom(dockerFrom);
		// The base image has to be resolved first, because the default JRE choice depends on
		// whether it is the Alpine base.
		jre = getJre(dockerFrom, jreName, msr, jre);
		
		Path tmpDirPath = Paths.get(microgwDir, TMP_DOCKER_DIR);
		// createDirectory makes only the last path element, so the Docker directory itself must
		// already exist.
		if (!Files.exists(tmpDirPath)) {
			Files.createDirectory(tmpDirPath);
		}
		// Literal shell/Docker variable reference, expanded inside the image from the ENV line
		// written below, not on the host.
		String microgwVar = "${MICROGW_DIR}";
		Path dockerScriptPath = Paths.get(String.format("%s/%s", microgwDir, DOCKER_SCRIPT_FILE));
		// The script is created and marked executable only when it is missing; its contents are
		// rewritten on every run further down.
		if (!Files.exists(dockerScriptPath)) {
			Files.createFile(dockerScriptPath);
			dockerScriptPath.toFile().setExecutable(true);
		}
		
		// Collects the in-container archive paths as a side effect of appendArchiveList, for use
		// later by buildCmd.
		StringBuilder archiveFiles = new StringBuilder();
		
		// The Dockerfile path is resolved against the process working directory, not the Docker
		// directory, unless an absolute path is given.
		try (PrintWriter writer = new PrintWriter(dockerFile, "UTF-8")) {
			// Write FROM and MAINTAINER
			writer.println("FROM " + dockerFrom);
			writer.println();
			writer.println("MAINTAINER ZallaDor");
			writer.println();
				
			// Set environment variable
			writer.println(String.format("ENV MICROGW_DIR %s", "/opt/zallador/Microgateway"));
			writer.println();
			
			// Include mkdir
			writer.println(String.format("RUN mkdir -p %s/logs", microgwVar));
			writer.println();
			
			//Include user creation
			if (!msr) {
				writer.println(String.format("COPY %s %s", "adduser.sh", microgwVar));
				writer.println(String.format("RUN %s/%s %s %d %s", microgwVar, "adduser.sh", SAGADMIN_USER, SAGADMIN_ID, microgwVar));
				writer.println();
			}
			
			// Runs as root before USER is switched at the end, so the whole install tree is owned
			// by the uid/gid.
			writer.println(String.format("RUN chown -R %d:%d %s", SAGADMIN_ID, SAGADMIN_ID, "/opt/zallador"));
			writer.println();
			
			// Write COPY instructions for various artifacts
			writer.println(String.format("COPY --chown=%d:%d ./%s/ %s/%s/", SAGADMIN_ID, SAGADMIN_ID, "config", microgwVar, "config"));
			writer.println(String.format("COPY --chown=%d:%d ./lib/ %s/lib/", SAGADMIN_ID, SAGADMIN_ID, microgwVar));
			writer.println(String.format("COPY --chown=%d:%d ./files/ %s/files/", SAGADMIN_ID, SAGADMIN_ID, microgwVar));
			writer.println(String.format("COPY --chown=%d:%d ./resources/ %s/resources/", SAGADMIN_ID, SAGADMIN_ID, microgwVar));
			writer.println(String.format("COPY --chown=%d:%d ./*.jar %s/", SAGADMIN_ID, SAGADMIN_ID, microgwVar));
			writer.println(String.format("COPY --chown=%d:%d ./*.sh %s/", SAGADMIN_ID, SAGADMIN_ID, microgwVar));
			
			// Copy configuration yml file
			appendConfigFilePath(writer, configFilePath, tmpDirPath, microgwVar);
			
			String usersFile = UserManager.locateUserFile(configuration);
			appendUsersFile(writer, usersFile, tmpDirPath, microgwVar);
			
			String passmanMasterFile = MicrogatewayPasswordManager.locatePassmanFile(configuration, "empw.dat");
			appendPassmanFile(writer, passmanMasterFile, tmpDirPath, microgwVar);
			
			String passmanDataFile = MicrogatewayPasswordManager.locatePassmanFile(configuration, "txnPassStore.dat");
			appendPassmanFile(writer, passmanDataFile, tmpDirPath, microgwVar);
			
			processKeyAndTruststores(writer, microgwVar, tmpDirPath);
			
			appendArchiveList(writer, archiveList, archiveFiles, tmpDirPath, microgwVar);
			
			// The JRE folder is copied only when a JRE was chosen, matching the ./<jre>/bin/java
			// path that createJavaString puts into the script.
			appendJre(writer, jre, microgwVar);
	
			// Include all the ports that are configured
			writer.println();
			appendPorts(writer, httpPort, httpsPort);
			writer.println();

			// Include health check. Health check is based on "microgateway.sh status"
			writer.println(String.format("HEALTHCHECK CMD %s/microgateway.sh status 2>&1 | grep 'Server active'", microgwVar));
			writer.println(); 
			
			// Set the work directory
			writer.println(String.format("WORKDIR %s", microgwVar));
			writer.println();
			
			// Set the user
			writer.println(String.format("USER %d", SAGADMIN_ID));
			writer.println();
			
			// Set the entrypoint
			writer.println(String.format("ENTRYPOINT [\"./%s\"]", DOCKER_SCRIPT_FILE)); 

			//Write the command
			StringBuilder sb = buildCmd(httpPort, httpsPort, configFilePath, archiveFiles, apis, apps, policies,
					gatewayUrl, gatewayUser, userAuth, logLevel);
			writer.println(sb.toString());
		}
		
		try(BufferedWriter writer = Files.newBufferedWriter(dockerScriptPath, Charset.forName("UTF-8"))) {
			StringBuilder contents = new StringBuilder();
			
			// Shebang
			contents.append("#!/bin/sh\n");
			String javaString = createJavaString(jvmOptions, jre, msr);
			// The plain case uses exec so java replaces the shell and receives signals directly;
			// otherwise the shell stays up to manage several children.
			if (Strings.isEmpty(exec) && (!msr)) {
				contents.append("exec ").append(javaString).append("\n");
			}
			else {
				// Counts the background children: java always, plus one for exec and one for msr,
				// so the count is 2 or 3 here, e.g. exec and msr both set give 3.
				int processCount = 1;
				if (Strings.isNonEmpty(exec)) {
					processCount++;
				}
				if (msr) {
					processCount++;
				}
				
				// Define handle_term()
				contents.append("\n").append("handle_term()\n").append("{\n")
					.append("     if [ \"${child1_pid}\" ] && [ \"${child2_pid}\" ]");
				if (processCount == 3) {
					contents.append(" && [ \"${child3_pid}\" ]");
				}
				contents.append("; then\n");
				
				for (int i = 1; i <= processCount; i++) {
					contents.append("        kill -TERM \"${child").append(i).append("_pid}\" 2>/dev/null\n");
				}
				contents.append("     else\n");
				contents.append("        race_condition_occurred=\"yes\"\n");
				contents.append("     fi\n");
				contents.append("}\n\n");
				
				// Define wait_term()
				contents.append("wait_term()\n");
				contents.append("{\n");
				// Catches up on a signal that arrived before all pids were recorded, then waits on
				// each child; the trap is cleared and each child is waited on again.
				contents.append("    if [ \"${race_condition_occurred}\" ]; then\n");
				for (int i = 1; i <= processCount; i++) {
					contents.append("        kill -TERM \"${child").append(i).append("_pid}\" 2>/dev/null\n");
				}
				contents.append("    fi\n\n");
				for (int i = 1; i <= processCount; i++) {
					contents.append("    wait ${child").append(i).append("_pid}\n");
				}
				contents.append("    trap - TERM INT\n");
				for (int i = 1; i <= processCount; i++) {
					contents.append("    wait ${child").append(i).append("_pid}\n");
				}
				contents.append("}\n\n");
				
				// Call trap
				contents.append("trap 'handle_term' TERM INT\n\n");
				// The pid numbering must follow the launch order used for counting: exec first,
				// then the msr start script, and java always last, e.g. exec and msr give java
				// child3_pid.
				int pidCount = 0;
				if (Strings.isNonEmpty(exec)) {
					contents.append(exec).append(" &\n");
					pidCount ++;
					contents.append("child").append(pidCount).append("_pid=$!\n");
					contents.append("\n");
				}
				if (msr) {
					// The subshell changes to / only for the start script, so the script's own
					// working directory stays WORKDIR for the relative ./jre path.
					contents.append(String.format("(cd /; %s/IntegrationServer/bin/startContainer.sh) &\n", "/opt/zallador"));
					pidCount ++;
					contents.append("child").append(pidCount).append("_pid=$!\n");
					contents.append("\n");
				}
				contents.append(javaString).append(" &\n");
				pidCount ++;
				contents.append("child").append(pidCount).append("_pid=$!\n");
				contents.append("\n");
				contents.append("wait_term\n");
			}
			
			writer.write(contents.toString());
		}
	}
	
	/**
	 * Builds the server launch line. Example: options [-Xmx512m] with a chosen JRE give
	 * ./<jreDir>/bin/java -Xmx512m -jar microgateway-server.jar "$@". An explicit JRE wins over
	 * msr, which uses ${JAVA_HOME}; otherwise java is taken from PATH.
	 */
	private String createJavaString(List<String> jvmOptions, Jre jre, boolean msr) {
		StringBuilder options = new StringBuilder();
		for (String s : jvmOptions) {
			options.append(s);
			options.append(" ");
		}
		String javaString;
		if (jre != Jre.NONE) {
			String jreDir = jre.directoryName();
			javaString = String.format("./%s/bin/java %s-jar %s \"$@\"", jreDir, options, "microgateway-server.jar");
		}
		else if (msr){
			javaString = String.format("${JAVA_HOME}/bin/java %s-jar %s \"$@\"", options, "microgateway-server.jar");
		}
		else {
			javaString = String.format("java %s-jar %s \"$@\"", options, "microgateway-server.jar");
		}
		return javaString;
	}
	
	private void checkPorts(int httpPort, int httpsPort) {
		if (httpPort == 0 && httpsPort == 0) {
			// Reached only when neither port is set, since one port alone is enough.
			CliOptionsProcessor.printUsageAndExit(new IllegalArgumentException("No port specified"), options,
					Action.CREATE_DOCKER_FILE);
		}
	}
	
	/**
	 * Example: "unspecified" becomes "alpine:latest"; any other value, including one that names
	 * Alpine differently, is kept as given.
	 */
	private String getDockerFrom(String dockerFrom) {
		if (UNSPECIFIED.equals(dockerFrom)) {
			return ALPINE_BASE;
		}
		return dockerFrom;
	}
	
	/**
	 * An explicit JRE name is always resolved, even with msr. When the name is unspecified, the
	 * Alpine default base gets LINUX_MUSL, any other base gets LINUX, and msr keeps the value
	 * passed in (NONE from the caller).
	 */
	private Jre getJre(String dockerFrom, String jreName, boolean msr, Jre jre) {
		if (UNSPECIFIED.equals(jreName)) {
			if (!msr) {
				jre = dockerFrom.equals(ALPINE_BASE) ? Jre.LINUX_MUSL : Jre.LINUX;
			}
		}
		else {
			jre = Jre.getEnum(jreName);
		}
		return jre;
	}
	
	private void appendConfigFilePath(PrintWriter writer, Path configFilePath, Path tmpDirPath, String microgwVar) throws IOException {
		if (configFilePath != null) {
			// The file is staged under its own name, but the COPY line renames it to
			// config/config.yml, the fixed path buildCmd passes with -c.
			Path path = Files.copy(configFilePath, tmpDirPath.resolve(configFilePath.getFileName()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s/config.yml", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config"));
		}
	}
	
	private void appendUsersFile(PrintWriter writer, String usersFile, Path tmpDirPath, String microgwVar) throws IOException {
		if (Strings.isNonEmpty(usersFile)) {
			Path usersPath = Paths.get(usersFile);
			// Unlike the config file, the users file keeps its host file name inside the config
			// folder.
			Path path = Files.copy(usersPath, tmpDirPath.resolve(usersPath.getFileName()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config"));
		}
	}
	
	private void appendPassmanFile(PrintWriter writer, String passmanFile, Path tmpDirPath, String microgwVar) throws IOException {
		if (Strings.isNonEmpty(passmanFile)) {
			Path passmanPath = Paths.get(passmanFile);
			Path path = Files.copy(passmanPath, tmpDirPath.resolve(passmanPath.getFileName()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			// The master and data password files both land in config/passman under their host
			// names.
			writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s/%s", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config", "passman"));
		}
	}
	
	/**
	 * Store handling is best effort: an IOException is logged and swallowed, so the Dockerfile is
	 * still completed without the store COPY lines.
	 */
	private void processKeyAndTruststores(PrintWriter writer, String microgwVar, Path tmpDirPath) {
		//Handle keystore and truststore
		try {
			TruststoreManager tm = new TruststoreManager(configuration);
			// A fresh temp .jks path is handed to the import; it is null if creating it failed.
			String tmpTruststore = getKeyOrTruststoreInTemp();
			KeyAndTrustStoreImportResult importTruststoreResult = tm.importTruststoresFromAPIGateway(configuration.getTruststoreImportList(), tmpTruststore);
			if (importTruststoreResult.isImportPerformed()) {
				if (Strings.isNonEmpty(importTruststoreResult.getLocation())) {
					// The truststore settings are written to a temp yml and staged as
					// system-settings.yml only when configureTruststore reports success.
					Path tmpSystemSettingsPath = createTempFile("yml");
					if (!tm.configureTruststore(importTruststoreResult, tmpSystemSettingsPath.toString())) {
						logError("Warning: truststore could not be successfully imported");
					}
					else {
						Path path = Files.copy(tmpSystemSettingsPath, tmpDirPath.resolve("system-settings.yml"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
						writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config"));
					}
				}
				if (tmpTruststore != null) {
					Path path = Files.copy(Paths.get(tmpTruststore), tmpDirPath.resolve("truststore.jks"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config"));
				}
			}
			
			// The keystore gets its own temp file, separate from the truststore one, and is staged
			// only when the import ran and that temp path exists.
			String tmpKeystore = getKeyOrTruststoreInTemp();
			KeyAndTrustStoreImportResult importKeystoreResult = tm.importKeystoresFromAPIGateway(configuration.getKeystoreImportList(), tmpKeystore);
			if (importKeystoreResult.isImportPerformed() && tmpKeystore != null) {
				Path path = Files.copy(Paths.get(tmpKeystore), tmpDirPath.resolve("keystore.jks"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config"));
			}
		}
		catch (IOException e) {
			logError("Error in keystore/truststore handling: " + e);
		}
	}
	
	private void appendArchiveList(PrintWriter writer, String archiveList, StringBuilder archiveFiles, Path tmpDirPath, String microgwVar) throws IOException {
		if (!archiveList.isEmpty()) {
			writer.println();
			String[] archives = archiveList.split(",");
			for (String archive : archives) {
				Path archivePath = Paths.get(archive);
				Path path = Files.copy(archivePath, tmpDirPath.resolve(archivePath.getFileName()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				writer.println(String.format("COPY --chown=%d:%d ./%s/%s %s/%s", SAGADMIN_ID, SAGADMIN_ID, TMP_DOCKER_DIR, path.getFileName(), microgwVar, "config"));
				archiveFiles.append("config").append("/");
				archiveFiles.append(path.getFileName()).append(',');
			}
			// Drops the trailing comma left by the loop; this runs only inside the non-empty
			// branch, so at least one entry has been appended.
			archiveFiles.setLength(archiveFiles.length() - 1);
		}
	}
	
	private void appendJre(PrintWriter writer, Jre jre, String microgwVar) {
		if (jre != Jre.NONE) {
			String jreDir = jre.directoryName();
			writer.println();
			writer.println(String.format("COPY --chown=%d:%d ./%s/ %s/%s/", SAGADMIN_ID, SAGADMIN_ID, jreDir, microgwVar, jreDir));
		}
	}
	
	private void appendPorts(PrintWriter writer, int httpPort, int httpsPort) {
		if (httpPort != 0) {
			writer.println(String.format("EXPOSE %d", httpPort));
		}
		if (httpsPort != 0) {
			writer.println(String.format("EXPOSE %d", httpsPort));
		}
	}
	
	/**
	 * Each optional argument ends with ", " and the log level always closes the array, so the JSON
	 * list stays well formed. Example: http 9090, https 0, level ERROR give CMD ["-p", "9090",
	 * "-lv", "ERROR"].
	 */
	private StringBuilder buildCmd(int httpPort, int httpsPort, Path configFilePath, StringBuilder archiveFiles,
			String apis, String apps, String policies, String gatewayUrl, String gatewayUser,
			String userAuth, String logLevel) {
		StringBuilder sb = new StringBuilder();
		sb.append("CMD [");
		if (httpPort != 0) {
			sb.append(String.format("\"-p\", \"%d\", ", httpPort));
		}
		if (httpsPort != 0) {
			sb.append(String.format("\"-sp\", \"%d\", ", httpsPort));
		}
		if (configFilePath != null) {
			// Matches the fixed config/config.yml target written by appendConfigFilePath, relative
			// to WORKDIR.
			sb.append(String.format("\"-c\", \"%s/config.yml\", ", "config"));
		}
		if (archiveFiles.length() > 0) {
			sb.append(String.format("\"-a\", \"%s\", ", archiveFiles));
		}
		if (Strings.isNonEmpty(apis)) {
			sb.append(String.format("\"-apis\", \"%s\", ", apis));
		}
		if (Strings.isNonEmpty(apps)) {
			sb.append(String.format("\"-apps\", \"%s\", ", apps));
		}
		if (Strings.isNonEmpty(policies)) {
			sb.append(String.format("\"-pols\", \"%s\", ", policies));
		}
		if (Strings.isNonEmpty(gatewayUrl)) {
			// The user goes together with the URL; the password is not written, the container
			// takes it from the environment variable mcgw_api_gateway_password.
			sb.append(String.format("\"-gw\", \"%s\", \"-gwu\", \"%s\", ", gatewayUrl, gatewayUser));
		}
		if (Strings.isNonEmpty(userAuth)) {
			sb.append(String.format("\"-ua\", \"%s\", ", userAuth));
		}
		sb.append(String.format("\"-lv\", \"%s\"]", logLevel));
		return sb;
	}
	
	/**
	 * Returns null instead of throwing, so one failed temp file does not stop the store import
	 * that follows.
	 */
	private String getKeyOrTruststoreInTemp() {
		try {
			return createTempFile("jks").toString();
		}
		catch (IOException e) {
			logError("Error during temp file creation: " + e);
		}
		return null;
	}
	
	private Path createTempFile(String suffix) throws IOException {
		Path p = Files.createTempFile("mg_create_inst_", "." + suffix);
		// Temp files are removed when the JVM exits; the staged copies in tmp-docker remain for
		// the Docker build.
		p.toFile().deleteOnExit();
		return p;
	}
	
	private void logError(String txt) {
		ConsoleLog.err(txt);
	}
}
