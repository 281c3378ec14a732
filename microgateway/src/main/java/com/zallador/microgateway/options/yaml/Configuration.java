/*
 * Wraps a YAMLConfiguration model behind IConfiguration accessors so callers read and set server
 * settings without handling model sections themselves. Private helpers such as getLogging,
 * getArchive and getDownloads create their section on first access and store it back, so their
 * getters and setters never meet a null section; ports, api_gateway, publish, ssl_options,
 * jvm_options and global_options are used without a null check. Several getters supply defaults
 * only on read (port 0, "ERROR", "logs", "/gateway") and leave the model untouched. Besides the
 * model, the class keeps the parsed command line, password-tracking flags and key/trust store
 * import lists. The update methods write values back to the file named by configFile through
 * ConfigurationWriter or ConfigFileUpdate.
 */
package com.zallador.microgateway.options.yaml;

import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.config.extended.yaml.ExtendedConfiguration;
import com.zallador.microgateway.fileupdate.ConfigFileUpdate;
import com.zallador.microgateway.fileupdate.UpdateValue;
import com.zallador.microgateway.options.CLIBooleanCheck;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.PasswordHandling;
import com.zallador.microgateway.options.UserAuth;
import com.zallador.microgateway.options.yaml.model.Admin_api;
import com.zallador.microgateway.options.yaml.model.Api_endpoint;
import com.zallador.microgateway.options.yaml.model.Applications_sync;
import com.zallador.microgateway.options.yaml.model.Archive;
import com.zallador.microgateway.options.yaml.model.Downloads;
import com.zallador.microgateway.options.yaml.model.Jvm_options;
import com.zallador.microgateway.options.yaml.model.Logging;
import com.zallador.microgateway.options.yaml.model.Policies;
import com.zallador.microgateway.security.KeyAndTrustStoreEntry;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.microgateway.server.util.Strings;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;

/**
 * The Configuration class holds all configuration to start up a server.
 */
public class Configuration implements IConfiguration {

    /**
     * The delimiter separating the locations of multiple archives.
     */
    public static final String ARCHIVE_DELIMITER = ",";

    /**
     * The configuration.
     */
    private YAMLConfiguration config = new YAMLConfiguration();

    /**
     * The commandLine.
     */
    private CommandLine commandLine;

    /**
     * Configuration file name that is associated with this configuration if any.
     */
    private String configFile;

    /**
     * The extended configuration.
     */
    private IExtendedConfiguration extendedConfiguration = null;

    /*
    Flag indicating if verbose mode is on in the command line
     */
    private boolean verbose;

    /**
     * Contain the lists of truststore and keystore entries to import at startup
     */
    private List<KeyAndTrustStoreEntry> truststoreImportList = new ArrayList<>();
    /**
     * Counterpart of the truststore list. Both start empty and their setters turn null into a new
     * empty list, so their getters never return null.
     */
    private List<KeyAndTrustStoreEntry> keystoreImportList = new ArrayList<>();

    /**
     * Callers set these to record that a password came from the command line;
     * isAnyPwdFromCommandLine ORs the two.
     */
    private boolean adminPwdFromCommandLine = false;
    private boolean gatewayPwdFromCommandLine = false;
    /**
     * The NotFound flags only go from false to true, because their setters take no argument.
     * setAdminPwdNotFound also clears the admin user.
     */
    private boolean adminPwdNotFound = false;
    private boolean gatewayPwdNotFound = false;

    @Override
    public YAMLConfiguration getConfig() {
        return config;
    }

    @Override
    public void setConfig(YAMLConfiguration config) {
        // for extra safety ensure it is not null
        this.config = config == null ? new YAMLConfiguration() : config;
    }

    /**
     * The extended configuration is built from config on the first call and cached. A later
     * setConfig does not rebuild it, so it keeps the settings of the model that was in place when
     * it was first requested.
     */
    @Override
    public IExtendedConfiguration getExtendedConfiguration() {
        if (extendedConfiguration == null) {
            extendedConfiguration = new ExtendedConfiguration();
            extendedConfiguration.updateSettings(config);
        }
        return extendedConfiguration;
    }

    @Override
    public String getAliveFilename() {
        // Keyed on the primary port, so the name follows the http port when one is set and the
        // https port otherwise.
        return Environment.getAliveFilename(getPrimaryPort());
    }

    /*
     * Http Port
     */
    @Override
    public void setHttpPort(int port) {
        config.getPorts().setHttp(port);
    }

    @Override
    public int getHttpPort() {
        // A port missing from the YAML reads as 0, which getPrimaryPort and writeStartedMessage
        // treat as not configured.
        Integer port = config.getPorts().getHttp();
        return port == null ? 0 : port;
    }

    @Override
    public void setHttpsPort(int port) {
        config.getPorts().setHttps(port);
    }

    @Override
    public int getHttpsPort() {
        Integer port = config.getPorts().getHttps();
        return port == null ? 0 : port;
    }

    @Override
    public String getKeyAlias() {
        String alias = config.getPorts().getKey_alias();
        return alias.isEmpty() ? "" : alias;
    }

    /**
     * Returns the max parallel connections value.
     * Uses 10 as a default.
     */
    @Override
    public int getMaxParallelConnections() {
        Integer pool = config.getPorts().getMax_parallel_connections();
        return pool == null ? HttpClientUtils.DEFAULT_MAX_CONNECTION_COUNT : pool;
    }

    /**
     * Sets the max parallel connections value.
     * @param maxParallelConnections the maximum number of parallel connections
     */
    @Override
    public void setMaxParallelConnections(int maxParallelConnections) {
        config.getPorts().setMax_parallel_connections(maxParallelConnections);
    }

    @Override
    public int getPrimaryPort() {
        // Http wins. With http 8080 and https 8443 the result is 8080; with http unset (0) and
        // https 8443 it is 8443; with neither set it is 0.
        int httpPort = getHttpPort();
        int httpsPort = getHttpsPort();
        return httpPort != 0 ? httpPort : httpsPort;
    }

    @Override
    public String getHttpPortString() {
        return String.valueOf(getHttpPort());
    }

    @Override
    public String getHttpsPortString() {
        return String.valueOf(getHttpsPort());
    }

    /*
     * API Gateway
     */
    @Override
    public void setGatewayURL(String gatewayURL) {
        config.getApi_gateway().setUrl(gatewayURL);
    }

    @Override
    public String getGatewayURL() {
        return config.getApi_gateway().getUrl();
    }

    @Override
    public void setGatewayUser(String gatewayUser) {
        config.getApi_gateway().setUser(gatewayUser);
    }

    @Override
    public String getGatewayUser() {
        return config.getApi_gateway().getUser();
    }

    @Override
    public void setGatewayPassword(String gatewayPassword) {
        config.getApi_gateway().setPassword(gatewayPassword);
    }

    @Override
    public String getGatewayPassword() {
        return config.getApi_gateway().getPassword();
    }

    @Override
    public void setGatewayDir(String gatewayDir) {
        config.getApi_gateway().setDir(gatewayDir);
    }

    @Override
    public String getGatewayDir() {
        return config.getApi_gateway().getDir();
    }

    @Override
    public boolean isDownloadSettings() {
        return CLIBooleanCheck.isTrue(getDownloadSettings());
    }

    @Override
    public String getDownloadSettings() {
        return config.getApi_gateway().getDownload_settings();
    }

    @Override
    public void setDownloadSettings(String downloadSettings) {
        config.getApi_gateway().setDownload_settings(downloadSettings);
    }

    /*
     * Logging
     */
    private Logging getLogging() {
        // The section is created on demand and stored in config, so values set through it land in
        // the model that update() writes out. The other private section helpers follow the same
        // pattern.
        if (config.getLogging() == null) {
            config.setLogging(new Logging());
        }
        return config.getLogging();
    }

    @Override
    public void setLogLevel(String logLevel) {
        getLogging().setLevel(logLevel);
    }

    @Override
    public String getLogLevel() {
        // The defaults "ERROR" and "logs" are returned without being stored, so the model still
        // holds null afterwards.
        return getLogging().getLevel() != null ? getLogging().getLevel() : "ERROR";
    }

    @Override
    public void setLogPath(String logPath) {
        getLogging().setPath(logPath);
    }

    @Override
    public String getLogPath() {
        return getLogging().getPath() != null ? getLogging().getPath() : "logs";
    }

    /*
     * Archive
     */
    private Archive getArchive() {
        if (config.getArchive() == null) {
            config.setArchive(new Archive());
        }
        return config.getArchive();
    }

    @Override
    public void setArchiveFile(String archiveFile) {
        getArchive().setFile(archiveFile);
    }

    @Override
    public void addArchiveFile(String archiveFile) {
        // Keeps a comma-separated list. With "a.zip" stored, adding "b.zip" stores "a.zip,b.zip";
        // with nothing stored, the new entry becomes the whole value.
        String currentArchives = getArchive().getFile();
        if (Strings.isNonEmpty(currentArchives)) {
            archiveFile = currentArchives + ARCHIVE_DELIMITER + archiveFile;
        }
        setArchiveFile(archiveFile);
    }

    @Override
    public String getArchiveFile() {
        return getArchive().getFile();
    }

    @Override
    public String[] getArchiveFiles() {
        // String.split drops trailing empty strings, so "a.zip,b.zip" yields two entries and
        // "a.zip," yields one.
        return getArchiveFile().split(ARCHIVE_DELIMITER);
    }

    /*
     * API Endpoint Config
     */
    @Override
    public String getBasePath() {
        String basePath = "/gateway"; // default
        // Reads api_endpoint without creating it, so this getter leaves the model unchanged.
        // "/gateway" applies when either the section or its base_path is absent.
        if (config.getApi_endpoint() != null && config.getApi_endpoint().getBase_path() != null) {
            basePath = config.getApi_endpoint().getBase_path();
        }
        return basePath;
    }

    public void setBasePath(String basePath) {
        getApiEndpoint().setBase_path(basePath);
    }

    @Override
    public boolean isEmptyBasePath() {
        // Only the literal "/" counts as an empty base path; "" and the "/gateway" default do not.
        return getBasePath().equals("/");
    }

    @Override
    public void setIgnoreApiName(String ignoreApiName) {
        getApiEndpoint().setIgnore_api_name(ignoreApiName);
    }

    @Override
    public String getIgnoreApiName() {
        return getApiEndpoint().getIgnore_api_name();
    }

    @Override
    public boolean isIgnoreApiName() {
        return CLIBooleanCheck.isTrue(getIgnoreApiName());
    }

    private Api_endpoint getApiEndpoint() {
        if (config.getApi_endpoint() == null) {
            config.setApi_endpoint(new Api_endpoint());
        }
        return config.getApi_endpoint();
    }

    /*
     * Admin Path API
     */
    private Admin_api getAdminApi() {
        if (config.getAdmin_api() == null) {
            config.setAdmin_api(new Admin_api());
        }
        return config.getAdmin_api();
    }

    @Override
    public String getAdminPath() {
        String adminPath = getAdminApi().getAdmin_path();
        // Uses Strings.isEmpty rather than a null check, unlike getBasePath, so an empty
        // configured path also falls back to the default.
        if (Strings.isEmpty(adminPath)) {
            adminPath = "/rest/microgateway"; // default
        }
        return adminPath;
    }

    public void setAdminPath(String adminPath) {
        getAdminApi().setAdmin_path(adminPath);
    }

    @Override
    public void setAdminUser(String adminUser) {
        getAdminApi().setUser(adminUser);
    }

    @Override
    public String getAdminUser() {
        return getAdminApi().getUser();
    }

    @Override
    public void setAdminPassword(String adminPassword) {
        getAdminApi().setPassword(adminPassword);
    }

    @Override
    public String getAdminPassword() {
        return getAdminApi().getPassword();
    }

    /*
     * Downloads
     */
    private Downloads getDownloads() {
        if (config.getDownloads() == null) {
            config.setDownloads(new Downloads());
        }
        return config.getDownloads();
    }

    @Override
    public String getApis() {
        return getDownloads().getApis();
    }

    @Override
    public void setApis(String apis) {
        getDownloads().setApis(apis);
    }

    @Override
    public String getApps() {
        return getDownloads().getApplications();
    }

    @Override
    public void setApps(String apps) {
        getDownloads().setApplications(apps);
    }

    @Override
    public String getPolicies() {
        return getDownloads().getPolicies();
    }

    @Override
    public void setPolicies(String policies) {
        getDownloads().setPolicies(policies);
    }

    @Override
    public boolean isAnyDownload() {
        // Calls isEmpty on each of apis, applications and policies, so each must be non-null when
        // reached. The result is true as soon as one is non-empty, checked in that order.
        return !getApis().isEmpty() || !getApps().isEmpty() || !getPolicies().isEmpty();
    }

    /*
     * User Auth
     */
    private Policies getUserAuthPolicies() {
        if (config.getPolicies() == null) {
            config.setPolicies(new Policies());
        }
        return config.getPolicies();
    }

    @Override
    public UserAuth getUserAuth() {
        // Passes the raw user_auth text to UserAuth.get, so text that CliKeywordCheck does not
        // match yields UNDEFINED. getUserAuthString returns the text unchanged.
        return UserAuth.get(getUserAuthPolicies().getUser_auth());
    }

    @Override
    public String getUserAuthString() {
        return getUserAuthPolicies().getUser_auth();
    }

    @Override
    public void setUserAuth(String userAuthString) {
        getUserAuthPolicies().setUser_auth(userAuthString);
    }

    /*
     * Truststore
     */
    @Override
    public List<KeyAndTrustStoreEntry> getTruststoreImportList() {
        // Returns the field itself, so entries a caller adds to it change this configuration
        // directly.
        return truststoreImportList;
    }

    @Override
    public void setTruststoreImportList(List<KeyAndTrustStoreEntry> truststoreImportList) {
        this.truststoreImportList = truststoreImportList == null ? new ArrayList<>() : truststoreImportList;
    }

    @Override
    public List<KeyAndTrustStoreEntry> getKeystoreImportList() {
        return keystoreImportList;
    }

    @Override
    public void setKeystoreImportList(List<KeyAndTrustStoreEntry> keystoreImportList) {
        this.keystoreImportList = keystoreImportList == null ? new ArrayList<>() : keystoreImportList;
    }

    /*
     * Published Registries
     */
    @Override
    public List<String> getPublishRegistries() {
        // publish is read without the on-demand creation used for other sections.
        return config.getPublish().getRegistries();
    }

    @Override
    public void setPublishRegistries(List<String> registries) {
        config.getPublish().setRegistries(registries);
    }

    /*
     * Applications Sync
     */
    private Applications_sync getApplicationsSync() {
        if (config.getApplications_sync() == null) {
            config.setApplications_sync(new Applications_sync());
        }
        return config.getApplications_sync();
    }

    public boolean isApplicationSyncEnabled() {
        return getApplicationsSync().isEnabled();
    }

    public void setApplicationSyncEnabled(boolean enabled) {
        getApplicationsSync().setEnabled(enabled);
    }

    public String getApplicationsToSync() {
        return getApplicationsSync().getApplications_to_sync();
    }

    public void setApplicationsToSync(String appsToSync) {
        getApplicationsSync().setApplications_to_sync(appsToSync);
    }

    public int getASPollingIntervalSecs() {
        // Polling interval and connection timeout fall back to Environment defaults when absent
        // from the YAML. The setters store whatever value they are given, with no range check.
        Integer interval = getApplicationsSync().getPolling_interval_secs();
        return interval == null ? Environment.MICROGATEWAY_DEFAULT_AS_POLLING_INTERVAL : interval;
    }

    public void setASPollingIntervalSecs(int appsToSyncIv) {
        getApplicationsSync().setPolling_interval_secs(appsToSyncIv);
    }

    public int getASConnectionTimeoutSecs() {
        Integer timeout = getApplicationsSync().getConnection_timeout_secs();
        return timeout == null ? Environment.MICROGATEWAY_DEFAULT_AS_CONNECTION_TIMEOUT : timeout;
    }

    public void setASConnectionTimeoutSecs(int appsToSyncCt) {
        getApplicationsSync().setConnection_timeout_secs(appsToSyncCt);
    }

    public CommandLine getCommandLine() {
        return commandLine;
    }

    public void setCommandLine(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    public String getConfigFile() {
        return configFile;
    }

    /**
     * This is the file that update(), the password update and updateRemoveLine(parentName,
     * childName) write to; update() writes nothing while it is null.
     */
    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Admin Password taken from command line
     * @return true if the password is taken from the command line, false otherwise
     */
    public boolean isAdminPwdFromCommandLine() {
        return adminPwdFromCommandLine;
    }

    /**
     * Update the boolean used to track if the admin password is from
     * the command line.
     */
    public void setAdminPwdFromCommandLine(boolean adminPwdFromCommandLine) {
        this.adminPwdFromCommandLine = adminPwdFromCommandLine;
    }

    /**
     * Gateway Password taken from command line
     * @return true if the password is taken from the command line, false otherwise
     */
    public boolean isGatewayPwdFromCommandLine() {
        return gatewayPwdFromCommandLine;
    }

    /**
     * Update the boolean used to track if the gateway password is from
     * the command line.
     */
    public void setGatewayPwdFromCommandLine(boolean gatewayPwdFromCommandLine) {
        this.gatewayPwdFromCommandLine = gatewayPwdFromCommandLine;
    }

    /**
     * Check if any password was set on the command line
     * @return true if either password option set true, otherwise false.
     */
    public boolean isAnyPwdFromCommandLine() {
        return isGatewayPwdFromCommandLine() || isAdminPwdFromCommandLine();
    }

    /**
     * Returns whether the admin password was marked as not found.
     */
    public boolean isAdminPwdNotFound() {
        return adminPwdNotFound;
    }

    /**
     * Marks the admin password as not found.
     */
    public void setAdminPwdNotFound() {
        this.adminPwdNotFound = true;
        // clear the admin user as well
        setAdminUser(null);
    }

    /**
     * Returns whether the gateway password was marked as not found.
     */
    public boolean isGatewayPwdNotFound() {
        return gatewayPwdNotFound;
    }

    /**
     * Marks the gateway password as not found.
     */
    public void setGatewayPwdNotFound() {
        // Unlike the admin side, this leaves the gateway user in place.
        this.gatewayPwdNotFound = true;
    }

    /**
     * Writes the ports the server was started with to the console.
     */
    @Override
    public void writeStartedMessage() {
        String hdr = "Server started using ";
        // Prints one line naming whichever ports are non-zero; with both ports 0 nothing is
        // printed.
        if (getHttpPort() != 0 && getHttpsPort() != 0) {
            ConsoleLog.out(hdr + "http port " + getHttpPort() + " and https port " + getHttpsPort());
        } else if (getHttpPort() != 0) {
            ConsoleLog.out(hdr + "http port " + getHttpPort());
        } else if (getHttpsPort() != 0) {
            ConsoleLog.out(hdr + "https port " + getHttpsPort());
        }
    }

    /**
     * Normalizes the url passed in to scheme, host and port.
     * @param url the url to normalize
     * @return the normalized url, or the input if it cannot be parsed
     */
    public static String normalizeURL(String url) {
        if (Strings.isNonEmpty(url)) {
            try {
                // if there is no scheme add one so that parsing will work later
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                int port = uri.getPort();
                // java.net.URI returns a null host when it cannot read the authority as a host
                // name, e.g. one containing an underscore. The prefixed url is then returned as
                // is.
                if ((scheme != null) && (host != null)) {
                    url = scheme + "://" + host;
                    // getPort returns -1 when the url names no port, so the suffix is left off.
                    if (port > 0) {
                        url = url + ":" + port;
                    }
                }
            } catch (URISyntaxException e) {
                // ignore exceptions and return the url as it is
            }
        }
        return url;
    }

    /**
     * updates the YAML config file with values set in the configuration
     */
    public void update() {
        update(configFile);
    }

    public void update(String filename) {
        // A null file name skips the write without any message.
        if (filename != null)
            ConfigurationWriter.update(filename, getConfig());
    }

    public void update(PasswordHandling pwadmin, PasswordHandling pwgateway) {
        // Collects one UpdateValue for each password that PasswordHandling marks for update, aimed
        // at the password key under admin_api or api_gateway. The file is rewritten only when at
        // least one value was collected, and failures are swallowed so the caller carries on.
        List<UpdateValue> updateValues = new ArrayList<>();
        if (pwadmin.isUpdate()) {
            updateValues.add(new UpdateValue("admin_api",
                                             "password",
                                             pwadmin.getReplacingEntry(),
                                             pwadmin.getEncoded()));
        }
        if (pwgateway.isUpdate()) {
            updateValues.add(new UpdateValue("api_gateway",
                                             "password",
                                             pwgateway.getReplacingEntry(),
                                             pwgateway.getEncoded()));
        }
        try {
            if (!updateValues.isEmpty()) {
                ConfigFileUpdate configFileUpdate = new ConfigFileUpdate(configFile, updateValues);
                configFileUpdate.update();
            }
        } catch (RuntimeException | IOException e) {
            // if updating of the password fails do nothing
        }
    }

    /**
     * Update Utility
     * Removes the given child entry of the given parent from the configuration file
     * using ConfigFileUpdate.
     */
    public void updateRemoveLine(String parentName, String childName, String destinationConfigFile) {
        List<UpdateValue> updateValues = new ArrayList<>();
        // Both value strings are empty; per the javadoc above, ConfigFileUpdate then removes
        // parentName.childName from the file rather than setting it.
        updateValues.add(new UpdateValue(parentName,
                                         childName,
                                         "",
                                         ""));
        try {
            ConfigFileUpdate configFileUpdate = new ConfigFileUpdate(destinationConfigFile, updateValues);
            configFileUpdate.update();
        } catch (RuntimeException | IOException e) {
            // if removing the line fails do nothing
        }
    }

    // Uses the configuration file associated with this configuration.
    public void updateRemoveLine(String parentName, String childName) {
        updateRemoveLine(parentName, childName, configFile);
    }

    /**
     * Returns a formatted string with the formatted representation.
     */
    @Override
    public String toString() {
        // Wraps the YAML dump in "---" markers; if serialization fails toFormattedString gives "",
        // so the result is "---\n---".
        return "---\n" + toFormattedString() + "---";
    }

    /**
     * Returns a formatted representation of the configuration.
     */
    public String toFormattedString() {
        return ConfigurationReader.toFormattedString(config);
    }

    /**
     * ssl_options, jvm_options, global_options and the TLS settings under ports are read without
     * null checks, unlike the sections created on demand.
     */
    @Override
    public String getHostnameVerifier() {
        return config.getSsl_options().getHost_name_verifier();
    }

    @Override
    public String getIncludeCipherSuites() {
        return config.getPorts().getInclude_cipher_suites();
    }

    @Override
    public String getExcludeCipherSuites() {
        return config.getPorts().getExclude_cipher_suites();
    }

    @Override
    public boolean getNeedClientAuth() {
        return config.getPorts().getNeed_client_auth();
    }

    @Override
    public boolean getWantClientAuth() {
        return config.getPorts().getWant_client_auth();
    }

    @Override
    public String getCrlPath() {
        return config.getPorts().getCrl_path();
    }

    @Override
    public int getMaxCertPathLength() {
        return config.getPorts().getMax_cert_path_length();
    }

    @Override
    public List<String> getJvmOptions() {
        return config.getJvm_options().getOptions();
    }

    @Override
    public void setJvmOptions(List<String> options) {
        // Replaces the whole jvm_options section with a new object holding only the given list, so
        // no other field of the previous Jvm_options object is carried over.
        Jvm_options jvmOptions = new Jvm_options();
        jvmOptions.setOptions(options);
        config.setJvm_options(jvmOptions);
    }

    @Override
    public int getUserManagerCacheTimeout() {
        return config.getGlobal_options().getUser_manager_cache_timeout();
    }

    @Override
    public boolean getFollowRedirects() {
        return config.getGlobal_options().getFollow_redirects();
    }
}
