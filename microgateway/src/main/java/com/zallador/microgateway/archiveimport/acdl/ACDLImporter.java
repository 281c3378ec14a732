package com.zallador.microgateway.archiveimport.acdl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.apigateway.api.model.configuration.Configuration;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundException;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundTerminateException;
import com.zallador.microgateway.archiveimport.acdl.exception.DeployException;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;
import com.zallador.microgateway.deployer.common.acdl.AcdlAssetDependency;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IConfigurationManager;
import com.zallador.pg.exceptions.BadRequestException;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

/**
 * Performs the import of the assets of an archive.
 */
public class ACDLImporter {

    /**
     * List of asset JSON nodes
     */
    private  List<JsonNode> assetObjectList;

    /**
     * Names of assets already entered by importAsset; an asset found here is not recursed into
     * again as a dependency, which stops cycles from recursing without end.
     */
    private Set<String> importedAsset = new HashSet<>();

    /**
     * Keyed by asset name and filled by getAcdlAssetList; importAsset resolves dependency ids
     * against these keys, so it must run before importAssets.
     */
    private Map<String, AcdlAsset> importAssetMap = new HashMap<>();

    private static final ILoggingResources LOG_RES =
            ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.ARCHIVE_EXPORT_IMPORT);
    private static final ILogger logger = LOG_RES.logger();
    
    /**
     * Application type
     */
    private static final String APPLICATION_TYPE = "Application";

    /**
     * Store assets which need to be skipped from import.
     */
    private Set<String> skipImportAssetsSet = new LinkedHashSet<>();

    /**
     * Reader of the archive content
     */
    private ACDLZipReader acdlZipReader;

    /**
     *
     * Options of the import
     *
     */
    private ImportOptions importOptions = new ImportOptions();
    private ArchiveLog importLog = new ArchiveLog();

    private byte[] exportedData;

    public ACDLImporter(ZipInputStream inputStream) {
       this(inputStream, null);
    }
    /**
     * The hot deploy setting is read before the archive, so it is in the options even when the
     * archive has no ACDL.
     */
    public ACDLImporter(ZipInputStream inputStream, InputStream compositeAsset) {
        // Read hot deploy setting from properties
        readHotDeploySettings();

        acdlZipReader = new ACDLZipReader(inputStream, compositeAsset);
        // A missing ACDL is reported by getAcdlAssetList
        if (acdlZipReader.getAcdlCompositeAsset() != null) {
            // Only set when an ACDL was found; otherwise the import version keeps its default and
            // getAcdlAssetList later rejects the archive.
            importOptions.setImportVersion(acdlZipReader.getAcdlCompositeAsset().getRuntimeVersion());
        }
        importOptions.setReverseDependencyMapping(acdlZipReader.getReverseDependencyMapping());
    }

    public static IAssetDeployer getAssetDeployer() {
        return (IAssetDeployer) ConfigProvider.getInstance()
                .getBeanProvider().getBean("assetDeployer");
    }

    /**
     * Json Assets map
     * @return Map<String, AcdlAsset>
     */
    public Map<String, AcdlAsset> getImportAssetMap() {
        return importAssetMap;
    }
    /**
     * @param user account to import asset
     */
    public void setUser(String user) {
        importOptions.setUser(user);
    }

    /**
     *
     * @param overwrite options
     */
    public void setOverwrite(String overwrite) {
        importOptions.setOverwriteOptions(overwrite);
    }

    /**
     * set when Asset overwrite.
     *
     * @param overwriteAssetState true or false
     */
    public void setOverwriteAssetState(boolean overwriteAssetState) {
        importOptions.setOverwriteAssetState(overwriteAssetState);
    }
    /**
     * set content of the exported archive
     *
     * @param exportedData exported archive.
     */
    public void setExportedData(byte[] exportedData) {
        // Copied in both directions so callers cannot change the stored archive bytes through the
        // array they passed or received.
        this.exportedData = exportedData == null ? null : exportedData.clone();
    }

    /**
     * get content of the exported archive
     *
     * @return exportedData content of the exportedData.
     */
    public byte[] getExportedData() {
        return exportedData == null ? null : exportedData.clone();
    }      
    /**
     * getter method for assetObjectList
     *
     * @return List<JsonNode>
     */
    public List<JsonNode> getAssetObjectList() {
        return assetObjectList;
    }

    /**
     * setter method of asset list.
     *
     * @param assetObjectList list of asset list
     */
    public void setAssetObjectList(List<JsonNode> assetObjectList) {
        this.assetObjectList = assetObjectList;
    }
    
    /**
     * Loads the assets of the archive.
     * @throws BadRequestException if the archive has no ACDL
     */
    public void getAcdlAssetList() throws BadRequestException {
        // A missing ACDL, whether unreadable or absent from the zip, surfaces here as a bad
        // request rather than in the constructor.
        if (acdlZipReader.getAcdlCompositeAsset() == null) {
            String localizedMessage = LOG_RES.getLocalizedMessage("0601.0019", new Object[0]);
            throw new BadRequestException(localizedMessage);
        }
        List<AcdlAsset> acdlAssetList = acdlZipReader.getAcdlCompositeAsset().getAssets();
        setAssetObjectList(acdlZipReader.getAssetObjectList());
        for (AcdlAsset asset: acdlAssetList) {
            // Assets with the same name replace earlier ones, so the last one in the ACDL wins.
            getImportAssetMap().put(asset.getName(), asset);
        }
    }
  
    /**
     * Perform import of the assets.
     * @throws BadRequestException in case of errors that terminate the import
     */
    public void importAssets() throws BadRequestException {
        // Assumes getAcdlAssetList already succeeded; with no ACDL this dereferences null.
        List<AcdlAsset> acdlAssetList = acdlZipReader.getAcdlCompositeAsset().getAssets();
        importOptions.setLog(importLog);
                
        // Handlers run over every asset first, so any asset they reject is in the skip set before
        // the real import starts.
        importHandlers(acdlAssetList);
        importAssets(acdlAssetList);
    }
    
    /**
     * handlers for automatic assets
     * @param acdlAssetList assets to handle
     */
    private void importHandlers(List<AcdlAsset> acdlAssetList) {

        for (AcdlAsset asset: acdlAssetList) {
            try {
                final List<IAssetImportHandler> handlers = getAssetDeployer().getHandlers();
                for (IAssetImportHandler handler:handlers) {
                    final String errorMessage = handler.handleImport(asset, importOptions, getAssetObjectList());
                    if (errorMessage!=null) {
                        // A handler message marks this asset and its dependents as skipped, and
                        // the remaining handlers still run for the asset.
                        skipImportForDependencies(asset, errorMessage);                        
                    }
                }
            } catch (AssetNotFoundException e) {
                importLogExceptionHandling(asset, e);
            }
        }
    }
    /**
     * import assets.
     * @param acdlAssetList assets to handle
     */
    private void importAssets(List<AcdlAsset> acdlAssetList) {
        for (AcdlAsset asset: acdlAssetList) {
            try {
                importAsset(asset);
            } catch (AssetNotFoundException e) {
                // The log entry and the undo target the asset that failed, which may be a
                // dependency reached through recursion rather than the top-level asset.
                importLogExceptionHandling(e.getAsset(), e);
                undoImportAsset(asset, e.getAsset(), e.getCause());
                try {
                    // A failure while marking dependents as skipped is ignored so the loop
                    // continues with the next asset.
                    skipImportForDependencies(asset, e.getCause().getMessage());
                } catch (AssetNotFoundException e1) {
                }
            } catch (AssetNotFoundTerminateException e) {
                // Only a terminate exception stops the whole import; every other failure is logged
                // and the loop goes on.
                throw new BadRequestException(e);
            }
        }
    }
    /**
     * Reads hot deploy setting from the configuration.
     *
     */
    private void readHotDeploySettings() {
        // Read hot deploy setting from properties
        final IConfigurationManager configuration = (IConfigurationManager) ConfigProvider.getInstance()
                .getBeanProvider().getBean("configManager");

        if (configuration == null) {
            return;
        }
        // Get all the extended configurations
        final Configuration extendedConfigurations = configuration.getConfiguration("extended");

        if (extendedConfigurations != null) {
            Map<String, Object> properties = extendedConfigurations.getProperties();
            // The value must be stored as a String; any other type fails the cast. A missing key
            // leaves the default in place.
            String hotDeploy = (String) properties.get("enableHotDeploy");
            if (hotDeploy != null) {
                importOptions.setHotDeployEnabled(Boolean.parseBoolean(hotDeploy));
            }
        }
    }
    
    /**
     * Undo import of an asset.
     * @param asset json objects
     * @param depJsonObject specific json object
     * @param ex exception object
     */
    private void undoImportAsset(AcdlAsset asset, AcdlAsset depJsonObject, Throwable ex) {
        if (asset == null) {
            return;
        }
        // The asset is marked as done before the undo, so a later pass neither imports nor undoes
        // it again.
        skipImportAssetsSet.add(asset.getName());
        String assetType = asset.getImplementation().getType();
        AssetImporter importer = getAssetImporter(assetType, asset.getDisplayName(), depJsonObject, ex);
        if (importer == null) {
            return;
        }

        try {
            importer.undoImport(asset);
        } catch (AssetNotFoundException e) {
            LOG_RES.logger().errorStackTrace(e.getMessage(), e);
        }
    }
    /**
     * Get the importer for the asset type.
     * 
     * @param assetType       The asset type
     * @param jsonAssestName  Name of the asset
     * @return                AssetImporter object
     */
    private AssetImporter getAssetImporter(String assetType, String jsonAssestName) {
        return getAssetImporter(assetType, jsonAssestName, null, null);
    }

    /**
     * Get the importer for the asset type.
     * @param assetType The asset type
     * @param jsonAssestName Name of the asset
     * @param depJsonObject Exception arises asset
     * @param ex exception object
     * @return AssetImporter object
     */
    private AssetImporter getAssetImporter(String assetType, String jsonAssestName, AcdlAsset depJsonObject, Throwable ex) {
        final IAssetImporterFactory factory = (IAssetImporterFactory) ConfigProvider.getInstance()
                .getBeanProvider().getBean("assetImporterFactory");

        // Asset types with no importer are only logged, and callers treat a null importer as
        // nothing to do.
        final AssetImporter assetImporter = factory.getAssetImporter(assetType);
        if (assetImporter == null) {
            logger.info("0601.0010", new Object[]{jsonAssestName});
            return null;
        }
        assetImporter.setImportLog(getImportLog());
        assetImporter.setAssetList(getAssetObjectList());
        assetImporter.setAssets(getImportAssetMap());
        // The cause and the failed asset are set on every lookup; the two-argument overload clears
        // them to null.
        assetImporter.setCause(ex);
        assetImporter.setFailedAsset(depJsonObject);
        return assetImporter;
    }
   
    /**
     * Log the exception.
     * @param asset json objects
     * @param e exception object
     */
    private void importLogExceptionHandling(AcdlAsset asset, Exception e) {
        String assetName = asset.getDisplayName();
        //When alias name is null considered Asset's name as the assetName
        if (assetName == null) {
            assetName = asset.getName();
        }
        // Assumes the exception carries a cause; AssetNotFoundException is built by wrapping one
        // in doImportJsonObject.
        LOG_RES.logger().error("0600.9999", "Asset [" + asset.getName() + "]", e.getCause());
        importLog.addArchiveResultFailed(asset, assetName, e.getCause().getMessage());
    }
    /**
     * Getter for archive import log.
     *
     * @return ArchiveLog
     */
    public ArchiveLog getImportLog() {
        return importLog;
    }

    /**
     * Perform import of an individual asset.
     *
     * @throws AssetNotFoundException in case of general error
     * @param acdlObject Json Object
     * @param dependentApplications List of dependent applications
     * @throws AssetNotFoundTerminateException throwing
     */
    private void doImportJsonObject(AcdlAsset acdlObject, Collection<String> dependentApplications) throws AssetNotFoundException, AssetNotFoundTerminateException {
        try {
            // Each deploy replaces the import log with the one the deployer returns, so the log
            // handed to importers made earlier may no longer be the current one.
            importLog = getAssetDeployer().deploy(acdlObject, dependentApplications, getAssetObjectList(), importOptions);
        } catch (AssetNotFoundTerminateException e) {
            throw e;
        } catch (RuntimeException| DeployException ex) {
            // Runtime and deploy failures become per-asset failures; the terminate exception is
            // passed through so importAssets can end the import.
            throw new AssetNotFoundException(ex, acdlObject);
        }
    }

    /**
     * @param acdlObject Json Object
     * @param explanation Explanation why the import of asset is skipped
     * @throws AssetNotFoundException throwing in case of issues
     */
    private void skipImportForDependencies(AcdlAsset acdlObject, String explanation) throws AssetNotFoundException {
        String assetName = acdlObject.getDisplayName();
        String assetType = acdlObject.getImplementation().getType();
        AssetImporter importer = getAssetImporter(assetType, assetName);
        if (importer != null) {
            importer.skipAssets(acdlObject, skipImportAssetsSet, explanation);
        }
    }

    /**
     * @param asset json objects
     * @throws AssetNotFoundException throwing in case of issues
     * @throws AssetNotFoundTerminateException throwing
     */
    private void importAsset(AcdlAsset asset) throws AssetNotFoundException, AssetNotFoundTerminateException {
        String assetName=    asset.getName();
        if (!skipImportAssetsSet.contains(assetName)) {
            Set<String> dependentApplications = new HashSet<>();
            // Adding import of dependency
            List<AcdlAssetDependency> depAssets = asset.getDependencies();
            for (AcdlAssetDependency assetDep:depAssets) {
                String dependency = assetDep.getDependency();
                // Drops everything up to the first colon; with no colon, indexOf is -1 and the
                // whole string is kept.
                String dependencyId = dependency.substring(dependency.indexOf(':')+1);

                AcdlAsset depAsset = getImportAssetMap().get(dependencyId);
                if (depAsset == null) {
                    // A dependency missing from the ACDL fails this asset, not the whole import.
                    throw new AssetNotFoundException(new DeployException("Dependency [" + dependency + "] not found in the archive"), asset);
                }

                // Added inside the loop, so an asset without dependencies is never recorded here;
                // its skip set entry still prevents a second import.
                importedAsset.add(assetName);

                if (!importedAsset.contains(dependencyId)) {
                    // Dependencies are imported before the asset itself.
                    importAsset(depAsset);
                } 
                if (APPLICATION_TYPE.equals(depAsset.getImplementation().getType())) {
                    // Only dependencies of type Application are passed to the deployer, in id
                    // form.
                    dependentApplications.add(AssetImportUtils.getAssetId(depAsset.getName()));
                }
            }
            // Marked before the deploy, so an asset whose deploy fails is not tried again in a
            // later pass.
            skipImportAssetsSet.add(asset.getName());
            LOG_RES.logger().traceString("Importing asset:"+asset.getName());
            doImportJsonObject(asset, dependentApplications);
        }
    }   
}
