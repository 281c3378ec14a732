package com.zallador.microgateway.deploy;

import com.zallador.microgateway.archiveimport.acdl.AssetImporter;
import com.zallador.microgateway.archiveimport.acdl.IAssetImporterFactory;

/**
 * In MG, we only use the implementation for base types
 */
public class MicrogatewayAssetImporterFactory implements IAssetImporterFactory {

	public MicrogatewayAssetImporterFactory() {
	}

	@Override
	public AssetImporter getAssetImporter(String assetType) {
		
		// Every asset type gets the same base importer.
		return new AssetImporter();
	}
}
