package com.zallador.microgateway.security.model;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * A key store entry; when failed is true, key and chain stay null unless set through the
 * three-argument constructor.
 */
public class KeyEntry {
    private String              aliasName;
    private Key                     key = null;
    private Certificate[] certificateChain = null;
    private boolean failed;

    /**
     * Create a successful KeyEntry.
     *
     * @param alias             The alias of the entry
     * @param key               The key
     * @param certificateChain  The certificate chain.
     */
    public KeyEntry(String alias, Key key, Certificate[] certificateChain) {
        // Entries built with a key start as not failed; setFailed can still flip this later.
        this(alias, false);
        this.key = key;
        this.certificateChain = certificateChain;
    }

    /**
     * Create a KeyEntry without key and certificate chain.
     *
     * @param alias    The alias of the entry.
     * @param failed    Indicates if entry is valid or not.
     */
    public KeyEntry(String alias, boolean failed) {
        aliasName = alias;
        this.failed = failed;
    }

    public String getAliasName() {
        return aliasName;
    }

    public Key getKey() {
        return key;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean f) {
        this.failed = f;
    }


    /**
     * Returns an empty string rather than null when no key is held, e.g. for failed entries.
     */
    public String getAlgorithm() {
        return key != null ? key.getAlgorithm() : "";
    }
}
