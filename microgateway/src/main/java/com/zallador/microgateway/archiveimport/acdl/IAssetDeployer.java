package com.zallador.microgateway.archiveimport.acdl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.microgateway.archiveimport.acdl.exception.DeployException;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;

import java.util.Collection;
import java.util.List;

/**
 * Deploy Assets to the Gateway.
 * 
 */
public interface IAssetDeployer {

    /**
     * Bean name under which the deployer is registered. AssetImporter.undoImport looks it up by
     * the same literal string.
     */
    String BEAN_NAME = "assetDeployer";

    /**
     * Perform any work that must be done after all assets have been deployed.
     * 
     * @throws DeployException
     */
    void postProcessing() throws DeployException;

    /**
     * Get all the import handlers of this deployer.
     * 
     * @return
     */
    List<IAssetImportHandler> getHandlers();

    /**
     * Deploy the asset onto the gateway
     * 
     * @param acdlAsset
     * @param dependentApplications
     * @param assetList
     * @param inOptions
     * @throws DeployException
     */
    ArchiveLog deploy(AcdlAsset acdlAsset, Collection<String> dependentApplications, List<JsonNode> assetList,
            ImportOptions inOptions) throws DeployException;

    /**
     * Removes the assets that were already deployed as part of an import.
     * 
     * @param acdlAsset
     * @param assetList
     */
    void undeploy(AcdlAsset acdlAsset, List<JsonNode> assetList);
}
