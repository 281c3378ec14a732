package com.zallador.microgateway.archiveimport.acdl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundException;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;

import java.util.List;

/**
 * Responsible for handling and processing a specific list of assets types that can be found in an ACDL archive whilst importing.
 * 
 */
public interface IAssetImportHandler {

    /**
     * Handles the import process for an asset and its dependencies.
     * 
     * @param asset the asset to import
     * @param options import options
     * @param jsonAssets optional objects to used as properties when populating the asset
     * @return a unique ID for the asset
     * @throws AssetNotFoundException if any mandatory assets for the entity cannot be found
     */
    String handleImport(final AcdlAsset asset, final ImportOptions options, final List<JsonNode> jsonAssets)
            throws AssetNotFoundException;
}
