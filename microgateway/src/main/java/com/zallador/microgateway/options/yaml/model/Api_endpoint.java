package com.zallador.microgateway.options.yaml.model;

/**
 * The api_endpoint section. An unset base_path is read as "/gateway" by Configuration;
 * ignore_api_name holds "true" or "false".
 */
public class Api_endpoint {
    private String base_path;
    /**
     * A string rather than a boolean, so the text from YAML or a variable is stored unchanged.
     */
    private String ignore_api_name;

    public String getBase_path() {
        return base_path;
    }

    public void setBase_path(String base_path) {
        this.base_path = base_path;
    }

    public String getIgnore_api_name() {
        return ignore_api_name;
    }

    public void setIgnore_api_name(String ignore_api_name) {
        this.ignore_api_name = ignore_api_name;
    }
}
