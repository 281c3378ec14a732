/*
 * Pairs an alias with its certificate and reports the certificate's expiry. X.509 certificates
 * give their notAfter date as text, and any other case gives "*".
 */
package com.zallador.microgateway.security.model;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

public class CertificateEntry {
    private String              aliasName;
    private Certificate certificate;

    public CertificateEntry(String alias, Certificate cert) {
        aliasName = alias;
        certificate = cert;
    }

    public String getAliasName() {
        return aliasName;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public String getExpireDate() {
        if (certificate instanceof X509Certificate) {
            X509Certificate x509Cert = (X509Certificate) certificate;
            Date expireDate = x509Cert.getNotAfter();
            if (expireDate != null)
                return expireDate.toString();
        }
        // Marker for a non-X.509 or null certificate (instanceof is false for null) and for a
        // missing notAfter date.
        return "*";
    }

    @Override
    public String toString() {
        return aliasName;
    }
}
