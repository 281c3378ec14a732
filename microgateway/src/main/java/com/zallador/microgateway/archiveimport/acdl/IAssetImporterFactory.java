package com.zallador.microgateway.archiveimport.acdl;

/**
 * {@link AssetImporter} factory interface.
 * 
 */
public interface IAssetImporterFactory {

    /**
     * Bean name under which the factory is registered.
     */
    public static final String BEAN_NAME = "assetImporterFactory";

    /**
     * Return AssetImporter object for input asset type.
     * 
     * @param type Asset type
     * @return Asset importer for input asset type.
     */
    public AssetImporter getAssetImporter(final String type);
}
