/*
 * Prepares a microgateway's runtime state from one shared configuration object: API archives,
 * service-registry publication, users, key and trust stores, settings downloaded from an API
 * gateway, and aliases. Callers invoke each public method as a separate step. loadAPIs may first
 * download the requested assets into a temporary zip and register it as an archive. It then
 * imports every existing archive through ACDLImporter, runs the asset deployer's post-processing
 * once, and deletes the temporary file. The temp path field is the only mutable state, and it is
 * shared between download, import and cleanup.
 */
package com.zallador.microgateway.config;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.microgateway.acdl.AssetDeployer;
import com.zallador.microgateway.archiveimport.acdl.ACDLImporter;
import com.zallador.microgateway.archiveimport.acdl.exception.DeployException;
import com.zallador.microgateway.auth.IUserManager;
import com.zallador.microgateway.config.alias.AliasSettings;
import com.zallador.microgateway.config.extended.GatewaySettings;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.security.KeyAndTrustStoreEntry;
import com.zallador.microgateway.security.KeyAndTrustStoreImportResult;
import com.zallador.microgateway.security.TruststoreManager;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.registry.RegistryInfoManager;
import com.zallador.microgateway.server.util.APIGatewayHttpUtils;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class ConfigurationSetup {
    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
    private static final ILogger logger = LOG_RES.logger();

    private IConfiguration configuration;
    /**
     * Set by downloadAssets only when something is downloaded, otherwise null; deleteTempArchive
     * resets it to null after a successful delete, so later cleanup calls do nothing.
     */
    private Path tmpFilePath = null;

    public ConfigurationSetup(IConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * downloadAssets runs before the archive list is read, because it registers the downloaded zip
     * with addArchiveFile.
     */
    public void loadAPIs() throws Exception {
        downloadAssets();
        for (String archiveFile : this.configuration.getArchiveFiles()) {
            File archive = new File(archiveFile);
            logger.traceString("loadAPIs: archive: " + archive);
            // Archive paths that do not exist are skipped with only a trace entry, not an error.
            if (archive.exists()) {
                try (InputStream fis = new FileInputStream(archive)) {
                    importArchive(fis, archive);
                } catch (Exception e) {
                    logger.errorStackTrace("Exception in importArchive", e);
                    // The downloaded temp zip is removed before rethrowing, so a failed import
                    // leaves no file behind; postProcessing is not reached in that case.
                    deleteTempArchive();
                    throw e;
                }
            }
        }
        // Post-processing runs once after all archives are imported, not once per archive.
        postProcessing();
        deleteTempArchive();

        if (logger.isTraceEnabled()) {
            // The alias manager is looked up only when tracing is on, to dump the final extended
            // configuration and the active aliases.
            IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
            logger.traceString("Final extended configuration:\n" + Microgateway.getGlobalContext().getConfiguration().getExtendedConfiguration().getAsString());
            logger.traceString("Active aliases: " + aliasManager.getAliases());
            logger.traceString("loadAPIs: end");
        }
        ConsoleLog.outWithPrefix("");
    }

    private void postProcessing() throws DeployException {
        ACDLImporter.getAssetDeployer().postProcessing();
    }

    /**
     * Publishes service-registry aliases whose names appear in getPublishRegistries, or all of
     * them if any entry counts as "all" for CliOptionsProcessor. Requested names with no matching
     * alias are ignored. For example, names [regA, missing] with aliases regA and regB publish
     * only regA.
     */
    public void publishServiceRegistries() {
        List<String> registryNames = this.configuration.getPublishRegistries();
        logger.traceString("registryNames: " + registryNames);
        IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
        Collection<Alias> serviceRegistryAliases = aliasManager.getAliasByType(AliasType.serviceRegistryAlias);
        Collection<Alias> publishRegistryAliases = new ArrayList<Alias>() ;
        logger.traceString("serviceRegistryAliases from config: " + serviceRegistryAliases);
        if (isAllRequested(registryNames)) {
           publishRegistryAliases = serviceRegistryAliases;
        } else {
            for ( Alias serviceRegistryAlias : serviceRegistryAliases){
                if (registryNames.contains(serviceRegistryAlias.getName())){
                    publishRegistryAliases.add(serviceRegistryAlias);
                }
            }
        }
        // Nothing is registered when no alias matched; otherwise registration runs on a new
        // thread, so this method returns without waiting for it.
        if (!publishRegistryAliases.isEmpty()) {
            RegistryInfoManager.addAll(publishRegistryAliases);
            new Thread(RegistryInfoManager::register).start();
        }
    }

    /**
     * Returns true at the first entry that selects all; an empty list gives false, so nothing is
     * published.
     */
    private boolean isAllRequested(List<String> registryNames) {
        for (String registryName : registryNames) {
            if (CliOptionsProcessor.isAllSelected(registryName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when the configuration asks for some download. It first checks that the API
     * gateway is reachable, then has AssetReader write the requested APIs, apps and policies into
     * a new temp zip.
     */
    private void downloadAssets() throws Exception {
        if (this.configuration.isAnyDownload()) {
            APIGatewayHttpUtils.checkApiGatewayRunning(this.configuration);
            tmpFilePath = Files.createTempFile("MicroGW", ".zip");
            String archive = tmpFilePath.toAbsolutePath().toString();
            logger.traceString("downloadAssets: archive: " + archive);
            AssetReader assetReader = new AssetReader(this.configuration);
            assetReader.createArchive(this.configuration.getApis(), this.configuration.getApps(), this.configuration.getPolicies(), archive);
            this.configuration.addArchiveFile(archive);
        }
    }

    /**
     * A failed delete is logged, not thrown, and tmpFilePath stays set, so a later call tries
     * again.
     */
    private void deleteTempArchive() {
        if (tmpFilePath != null) {
            try {
                Files.delete(tmpFilePath);
                tmpFilePath = null;
            } catch (IOException e) {
                logger.error("Exception during temp archive delete: ", e);
            }
        }
    }

    private void prepare() {
        // Initializes the assetDeployer bean; importArchive calls this before every archive.
        AssetDeployer importer = ((AssetDeployer) ConfigProvider.getInstance().getBeanProvider().getBean("assetDeployer"));
        importer.init();
    }

    private void importArchive(InputStream fis, File archive) throws ConfigurationException {
        prepare();
        ACDLImporter acdlImporter = initACDLImporter(fis, archive);
        // The asset list is built before importAssets runs; its return value is not used here.
        acdlImporter.getAcdlAssetList();
        acdlImporter.importAssets();
    }

    /**
     * A RuntimeException while opening the zip stream becomes a ConfigurationException that names
     * the archive's absolute path.
     */
    private ACDLImporter initACDLImporter(InputStream fis, File archive) throws ConfigurationException {
        try {
            return new ACDLImporter(new ZipInputStream(fis));
        } catch (RuntimeException e) {
            logger.errorStackTrace("Unexpected exception in opening archive file", e);
            throw new ConfigurationException("Invalid archive file detected at: " + archive.getAbsolutePath());
        }
    }

    public void loadUserFile() {
        IUserManager userManager = (IUserManager) ConfigProvider.getInstance().getBeanProvider().getBean("userManager");
        userManager.load(this.configuration);
    }

    /**
     * Both password checks run before any import. The truststore password is checked again after
     * importing creates a new truststore and configures it. Keystore entries are imported
     * separately, and only when the keystore list is non-empty.
     */
    public void loadKeyAndTruststore() {
        TruststoreManager tm = new TruststoreManager(this.configuration);
        tm.checkEncryptingKeystorePassword();
        tm.checkEncryptingTruststorePassword();
        List<KeyAndTrustStoreEntry> truststoreEntryList = this.configuration.getTruststoreImportList();
        logger.traceString("truststoreEntryList: " + truststoreEntryList);
        if (!truststoreEntryList.isEmpty()) {
            KeyAndTrustStoreImportResult importTruststoreResult = tm.importTruststoresFromAPIGateway(this.configuration.getTruststoreImportList(), null);
            if (importTruststoreResult.isNewTruststoreCreated()) {
                tm.configureTruststore(importTruststoreResult);
                tm.checkEncryptingTruststorePassword();
            }
            ConsoleLog.outWithPrefix("Certificates imported to Microgateway truststore");
        }
        List<KeyAndTrustStoreEntry> keystoreEntryList = this.configuration.getKeystoreImportList();
        logger.traceString("keystoreEntryList: " + keystoreEntryList);
        if (!keystoreEntryList.isEmpty()) {
            tm.importKeystoresFromAPIGateway(this.configuration.getKeystoreImportList(), null);
            ConsoleLog.outWithPrefix("KeyEntries imported to Microgateway keystore");
        }
    }

    public void loadSettings() throws ConfigurationException {
        // Does nothing unless the configuration asks to download settings. Gateway settings are
        // read before alias settings, and environment variables are processed again afterwards.
        if (this.configuration.isDownloadSettings()) {
            try {
                APIGatewayHttpUtils.checkApiGatewayRunning(this.configuration);
                GatewaySettings gatewaySettings = new GatewaySettings(this.configuration);
                gatewaySettings.readAndUpdateSettingsFromAPIGateway();
                AliasSettings aliasSettings = new AliasSettings(this.configuration);
                aliasSettings.readAndUpdateSettingsFromAPIGateway();
                CliOptionsProcessor.processEnvironmentVariables(this.configuration, true);
            } catch (ConfigurationException e) {
                // Only a ConfigurationException is printed to the console before being rethrown;
                // other exceptions propagate unreported.
                ConsoleLog.err("Error occurred when downloading settings: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Collects configured aliases, service registries, security providers, auth servers and AWS
     * configurations, and creates each one. A failure is logged at debug level and skipped, so one
     * bad alias does not stop the rest.
     */
    public void loadAliases() {
        IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
        List<Alias> aliases = getAliasesFromConfiguration();
        aliases.addAll(configuration.getExtendedConfiguration().getServiceRegistries());
        aliases.addAll(configuration.getExtendedConfiguration().getSecuritySettings().getProviders());
        aliases.addAll(configuration.getExtendedConfiguration().getSecuritySettings().getAuth_servers());
        aliases.addAll(configuration.getExtendedConfiguration().getAWSConfigurations());
        for (Alias alias : aliases) {
            try {
                logger.debugString(() -> "Loading alias: " + alias.getName());
                aliasManager.createAlias(alias);
            } catch(Exception e) {
                logger.debugStackTrace(() -> "Exception while loading aliases", e);
            }
        }
    }

    private List<Alias> getAliasesFromConfiguration() {
        // Configured aliases come from the extended configuration's map and are turned into a list
        // by AliasSettings.
        Map<String, Alias> aliasesMap = configuration.getExtendedConfiguration().getAliasMap();
        logger.debugString(() -> "Configured aliases: " + aliasesMap);
        return AliasSettings.getAliasListFromMap(aliasesMap);
    }

}
