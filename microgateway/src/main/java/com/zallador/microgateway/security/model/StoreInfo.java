/*
 * Base store description: a null file name becomes empty, and isPresent is true only for a
 * non-empty name.
 */
package com.zallador.microgateway.security.model;

public class StoreInfo {
    private String fileName;
    public StoreInfo(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }
    public String getFileName() {
        return fileName;
    }
    public boolean isPresent() {
        return fileName.length() > 0;
    }
}
