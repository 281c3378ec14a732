/*
 * Carries one version string; reads pass it through Strings.nonNull, while writes store the value
 * as given.
 */
package com.zallador.microgateway.config.extended.yaml.model;

import com.zallador.microgateway.server.util.Strings;

public class System {
    private String version;

    public String getVersion() {
        return Strings.nonNull(version);
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
