/*
 * Holds a trust store file name together with its certificate entries. A null list becomes an
 * empty ArrayList, so getCertificates never returns null.
 */
package com.zallador.microgateway.security.model;

import java.util.ArrayList;
import java.util.List;

public class TruststoreInfo extends StoreInfo {
    private List<CertificateEntry> certificates;

    public TruststoreInfo(String fileName, List<CertificateEntry> certificates) {
        super(fileName);
        this.certificates = certificates == null ? new ArrayList<CertificateEntry>() : certificates;
    }

    /**
     * Describes an absent store: empty name, so isPresent is false, and no certificates.
     */
    public TruststoreInfo() {
        this(null, null);
    }

    public List<CertificateEntry> getCertificates() {
        return certificates;
    }
}
