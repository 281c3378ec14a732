/*
 * Pulls a fixed set of alias types from an API Gateway and merges them into the local extended
 * configuration. readAndUpdateSettingsFromAPIGateway collects the aliases already held in several
 * parts of the extended configuration. It gets the remote ones through
 * getSystemAliasesFromApiGateway, merges the two lists with SystemSettingsHandling.merge, and
 * stores the result with setAliasSettings. The download sends a search built from toPullAliasTypes
 * and saves the returned archive to a temporary file. It then imports that file and reads the
 * aliases back from the alias manager bean. The two static helpers copy each map key into its
 * alias's name.
 */
package com.zallador.microgateway.config.alias;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.microgateway.acdl.AssetDeployer;
import com.zallador.microgateway.acdl.SystemSettingsHandling;
import com.zallador.microgateway.archiveimport.acdl.ACDLImporter;
import com.zallador.microgateway.config.AssetReader;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.utils.CollectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

public class AliasSettings {

    private final IConfiguration configuration;

    /**
     * Types kept from the gateway download and joined into the search keyword; the set is
     * unmodifiable, so shared static readers cannot change it after class load.
     */
    public static final Set<AliasType> toPullAliasTypes;

    static {
        Set<AliasType> temp = new HashSet<>();
        temp.add(AliasType.clientMetadataMapping);
        temp.add(AliasType.authServerAlias);
        temp.add(AliasType.serviceRegistryAlias);
        temp.add(AliasType.awsConfigurationAlias);
        toPullAliasTypes = Collections.unmodifiableSet(temp);
    }

    /**
     * JSON search body whose placeholder keyword is replaced by the pipe-joined type names, for
     * example "authServerAlias|clientMetadataMapping|…"; the order follows HashSet iteration and
     * is not fixed.
     */
    public static final String systemAliasQuery = "{\n" + 
    		"    \"types\": [\n" + 
    		"        \"alias\"\n" + 
    		"    ],\n" + 
    		"    \"scope\": [\n" + 
    		"        {\n" + 
    		"            \"attributeName\": \"type\",\n" + 
    		"            \"keyword\": \"$Replace_System_Alias\"\n" + 
    		"        }\n" + 
    		"    ]\n" + 
    		"}";

    public AliasSettings(IConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Reads aliases from APIGateway and merges them into the extended configuration.
     * it's executed only if gatewayURL is set
     */
    public void readAndUpdateSettingsFromAPIGateway() {
        
        MGLog.trace("gatewayURL: " + configuration.getGatewayURL());
        // With no gateway URL the method returns at once and leaves the extended configuration
        // untouched.
        if (Strings.isEmpty(configuration.getGatewayURL())) {
            return;
        }

        List<Alias> downloadedAliases = getSystemAliasesFromApiGateway();

        // A new list is built so that the addAll calls below do not add to the list returned by
        // getAliases.
        List<Alias> currentAliases = new ArrayList<>(configuration.getExtendedConfiguration().getAliases());

        currentAliases.addAll(configuration.getExtendedConfiguration().getSecuritySettings().getProviders());
        currentAliases.addAll(configuration.getExtendedConfiguration().getSecuritySettings().getAuth_servers());

        currentAliases.addAll(configuration.getExtendedConfiguration().getServiceRegistries());

        currentAliases.addAll(configuration.getExtendedConfiguration().getAWSConfigurations());

        MGLog.trace("downloadedAliases: " + downloadedAliases);
        MGLog.trace("currentAliases" + currentAliases);
        // Only currentAliases is stored afterwards, so the merged outcome has to be in that list.
        SystemSettingsHandling.merge(downloadedAliases, currentAliases);

        configuration.getExtendedConfiguration().setAliasSettings(currentAliases);
    }

    public List<Alias> getSystemAliasesFromApiGateway() {

        MGLog.trace("getting system aliases, gatewayURL: " + configuration.getGatewayURL());

        List<Alias> systemAliases = new ArrayList<>();
        // This public method checks the URL again because it can be called directly; an empty URL
        // yields an empty list with no download.
        if (Strings.isNonEmpty(configuration.getGatewayURL())) {
            for (Alias alias : downloadAndSaveSystemAliasFromGateway()) {
                // The alias manager may hold aliases of other types, so only the four pulled types
                // are passed on.
                if (toPullAliasTypes.contains(alias.getType())) {
                    systemAliases.add(alias);
                }
            }
        }

        return systemAliases;
    }

    /**
     * Returns an empty list when the archive file is missing, when the manager holds no aliases,
     * or when any step throws; once the temporary file exists, the finally block deletes it on
     * every path.
     */
    private Collection<Alias> downloadAndSaveSystemAliasFromGateway() {
        String joinSystemAliases = toPullAliasTypes.stream().map(Enum::toString).collect(Collectors.joining("|"));
        String body = systemAliasQuery.replace( "$Replace_System_Alias", joinSystemAliases);

        Path aliasArchiveFilePath = null;
        try {
            AssetReader assetReader = new AssetReader(configuration);
            aliasArchiveFilePath = Files.createTempFile("Aliases", ".zip");
            String aliasArchive = aliasArchiveFilePath.toAbsolutePath().toString();
            MGLog.getLogger().debugString(() -> "downloadAssets: archive: " + aliasArchive);
            assetReader.downloadArchive(aliasArchive, body);
            File archive = new File(aliasArchive);
            if (!archive.exists()) {
                return new ArrayList<>();
            }
            // The deployer bean is initialised before the archive is imported.
            AssetDeployer importer = (AssetDeployer) ConfigProvider.getInstance().getBeanProvider()
                    .getBean("assetDeployer");
            importer.init();

            try (InputStream fis = new FileInputStream(archive)) {
                ACDLImporter acdlImporter = new ACDLImporter(new ZipInputStream(fis));
                acdlImporter.getAcdlAssetList();
                acdlImporter.importAssets();

                IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider()
                        .getBean("aliasManager");
                // Aliases are read back from the alias manager bean after importAssets, not parsed
                // from the archive directly.
                Collection<Alias> aliases = aliasManager.getAliases();
                // An empty result is replaced by a fresh list so that callers can iterate it.
                if (CollectionUtils.isEmpty(aliases)) {
                    return new ArrayList<>();
                }
                return aliases;
            } catch (Exception e) {
                MGLog.getLogger().errorStackTrace(e.getMessage(), e);
            }

        } catch (Exception e) {
            MGLog.getLogger().errorStackTrace(e.getMessage(), e);
        } finally {
            // Null only when createTempFile itself threw, in which case there is nothing to
            // delete.
            if (aliasArchiveFilePath != null) {
                try {
                    Files.delete(aliasArchiveFilePath);
                } catch (IOException e) {
                    MGLog.getLogger().errorStackTrace("Exception during alias archive file: ", e);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Writes each map key into its alias's name, so the alias objects inside the map are changed
     * too; the list order follows the map's iteration order.
     */
    static public List<Alias> getAliasListFromMap(Map<String, Alias> aliasMap) {
        List<Alias> aliases = new ArrayList<>();
        for (Map.Entry<String, Alias> aliasEntry : aliasMap.entrySet()) {
            Alias alias = aliasEntry.getValue();
            alias.setName(aliasEntry.getKey());
            aliases.add(alias);
        }
        return aliases;
    }

    /**
     * Does the same name assignment as getAliasListFromMap but builds no list; it throws nothing
     * and returns nothing.
     */
    static public void validateAliasMap(Map<String, Alias> aliasMap) {
        for (Map.Entry<String, Alias> aliasEntry : aliasMap.entrySet()) {
            Alias alias = aliasEntry.getValue();
            alias.setName(aliasEntry.getKey());
        }
    }

}
