package com.zallador.microgateway.options;

import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.options.yaml.YAMLConfiguration;
import com.zallador.microgateway.security.KeyAndTrustStoreEntry;

import java.util.List;

/**
 * Centralized storage for configuration information, originating from either command line, environment variables or yaml file.
 *
 */
public interface IConfiguration {
	
	/**
	 * All accessors below cover values merged from the command line, environment variables and the
	 * YAML file.
	 */
	public IExtendedConfiguration getExtendedConfiguration();

	public String getAliveFilename();

	public void setHttpPort(int httpPort);

	public int getHttpPort();

	public void setHttpsPort(int httpsPort);

	public int getHttpsPort();
	
	public String getKeyAlias();

	public String getIncludeCipherSuites();

	public String getExcludeCipherSuites();

	public boolean getNeedClientAuth();

	public boolean getWantClientAuth();

	public String getCrlPath();

	public int getMaxCertPathLength();
	
	public int getMaxParallelConnections();

	public void setMaxParallelConnections(int maxParallelConnections);

	/**
	 * Only the getter is declared here, so which of the HTTP and HTTPS ports is primary is decided
	 * by the implementation.
	 */
	public int getPrimaryPort();

	public String getHttpPortString();

	public String getHttpsPortString();

	public void setGatewayURL(String gatewayURL);

	public String getGatewayURL();

	public void setGatewayUser(String gatewayUser);

	public String getGatewayUser();

	public void setGatewayPassword(String gatewayPassword);

	public String getGatewayPassword();

	public void setGatewayDir(String gatewayDir);

	public String getGatewayDir();

	public boolean isDownloadSettings();

	public String getDownloadSettings();

	public void setDownloadSettings(String downloadSettings);

	public void setLogLevel(String logLevel);

	public String getLogLevel();

	public void setLogPath(String logPath);

	public String getLogPath();

	public void setArchiveFile(String archiveFile);

	/**
	 * Unlike setArchiveFile, this adds to the existing archives; getArchiveFiles returns all of
	 * them.
	 */
	public void addArchiveFile(String archiveFile);

	public String getArchiveFile();

	public String[] getArchiveFiles();

	public String getBasePath();

	public boolean isEmptyBasePath();

	public void setIgnoreApiName(String ignoreApiName);

	public String getIgnoreApiName();

	public boolean isIgnoreApiName();

	public String getAdminPath();

	public void setAdminUser(String adminUser);

	public String getAdminUser();

	public void setAdminPassword(String adminPassword);

	public String getAdminPassword();
	
	public String getApis();

	public void setApis(String apis);

	public String getApps();

	public void setApps(String apps);

	public String getPolicies();

	public void setPolicies(String policies);

	/**
	 * Check whether any download, i.e. APIs, policies, apps or settings, is intended.
	 * 
	 * @return boolean true in case of any download request, otherwise false
	 */
	public boolean isAnyDownload();

	public UserAuth getUserAuth();

	/**
	 * The setter takes a raw string, and getUserAuth returns it as a UserAuth value.
	 */
	public void setUserAuth(String userAuthString);

	/**
	 * Return user authentication setting.
	 * 
	 * @return String 
	 */
	public String getUserAuthString();

	/**
	 * The import lists are filled from the command line as matching pairs of file and password.
	 */
	public List<KeyAndTrustStoreEntry> getTruststoreImportList();

	public void setTruststoreImportList(List<KeyAndTrustStoreEntry> truststoreImportList);

	public List<KeyAndTrustStoreEntry> getKeystoreImportList();

	public void setKeystoreImportList(List<KeyAndTrustStoreEntry> keystoreImportList);

	public List<String> getPublishRegistries();

	public void setPublishRegistries(List<String> publishRegistries);

	/**
	 * Display the started message to the console.
	 */
	public void writeStartedMessage();

	/**
	 * @return configuration as read from yaml file
	 */
	public YAMLConfiguration getConfig();

	public void setConfig(YAMLConfiguration config);

	public String getHostnameVerifier();

	public List<String> getJvmOptions();

	public void setJvmOptions(List<String> jvmOptions);

	/**
	 * @return int login cache timeout in minutes
	 */
	public int getUserManagerCacheTimeout();

	/**
	 * Whether connection follows redirect settings or not.
	 * 
	 * @return boolean TRUE if following redirect is supported
	 */
	boolean getFollowRedirects();

}
