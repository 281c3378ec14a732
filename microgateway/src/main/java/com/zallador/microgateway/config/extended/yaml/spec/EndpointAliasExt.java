package com.zallador.microgateway.config.extended.yaml.spec;

/**
 * The shorthand form of an endpoint alias in a configuration file: aliases.&lt;name&gt;.uri.
 */
public class EndpointAliasExt {

    /**
     * Stored as given, with no check of its format.
     */
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
