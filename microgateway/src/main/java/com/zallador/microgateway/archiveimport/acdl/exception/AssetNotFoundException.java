/*
 * Checked exception that carries the AcdlAsset that could not be found, so the catcher gets the
 * asset along with the message or cause.
 */
package com.zallador.microgateway.archiveimport.acdl.exception;

import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;

public class AssetNotFoundException extends Exception {

    /**
     * Transient, so the asset is not serialized: a deserialized instance, or one built with the
     * no-argument constructor, returns null from getAsset.
     */
    private transient AcdlAsset asset = null;
    private static final long serialVersionUID = -771811184805532105L;

    /**
     * Default constructor
     */
    public AssetNotFoundException() {

    }

    public AssetNotFoundException(Throwable throwable, AcdlAsset asset) {

        super(throwable);
        this.asset = asset;
    }

    public AssetNotFoundException(String logMessage, AcdlAsset asset) {

        super(logMessage);
        this.asset = asset;
    }

    /**
     * @return the asset
     */
    public AcdlAsset getAsset() {
        return asset;
    }

}
