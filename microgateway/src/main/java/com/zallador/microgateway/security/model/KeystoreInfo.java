/*
 * Holds a key store file name together with its key entries. A null list becomes an empty
 * ArrayList, so getKeys never returns null.
 */
package com.zallador.microgateway.security.model;

import java.util.ArrayList;
import java.util.List;

public class KeystoreInfo extends StoreInfo {
    private List<KeyEntry> keys;

    public KeystoreInfo(String fileName, List<KeyEntry> keys) {
        super(fileName);
        this.keys = keys == null ? new ArrayList<KeyEntry>() : keys;
    }

    public KeystoreInfo() {
        this(null, null);
    }

    public List<KeyEntry> getKeys() {
        return keys;
    }

}
