package com.zallador.microgateway.options.yaml.model;

/**
 * The ssl_options section: "default" turns on the standard host name check of outgoing TLS
 * calls; any other value, or none, turns it off.
 */
public class Ssl_options {
    private String host_name_verifier;

    public String getHost_name_verifier() {
        return host_name_verifier;
    }

    /**
     * The value is kept exactly as given, with no trimming or case change here.
     */
    public void setHost_name_verifier(String host_name_verifier) {
        this.host_name_verifier = host_name_verifier;
    }
}
