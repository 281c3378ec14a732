/*
 * Deployment exception that carries the AcdlAsset that could not be found; because it extends
 * DeployException, any handler that catches DeployException also catches it.
 */
package com.zallador.microgateway.archiveimport.acdl.exception;

import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;

public class AssetNotFoundTerminateException extends DeployException {

    /**
     * Transient, so a deserialized instance or one built with the no-argument constructor returns
     * null from getAsset.
     */
    private transient AcdlAsset asset = null;
    private static final long serialVersionUID = -771811184805532105L;

    /**
     * Default constructor
     */
    public AssetNotFoundTerminateException() {

    }

    public AssetNotFoundTerminateException(Throwable throwable, AcdlAsset asset) {

        super(throwable);
        this.asset = asset;
    }

    public AssetNotFoundTerminateException(String logMessage, AcdlAsset asset) {

        super(logMessage); //NOSONAR
        this.asset = asset;
    }

    /**
     * @return the asset
     */
    public AcdlAsset getAsset() {
        return asset;
    }

}
