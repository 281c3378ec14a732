package com.zallador.microgateway.options.yaml.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.microgateway.server.util.Strings;

/**
 * The api_gateway section: where API Gateway is and how to reach it. url and dir are never null
 * (their setters map null to ""), since callers test them with isEmpty.
 */
public class Api_gateway {
    private String url = "";
    private String user;
    private String password;
    private String dir = "";
    private String download_settings;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Jackson calls this setter, so an explicit null in YAML also becomes "".
        this.url = Strings.nonNull(url);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Read from YAML but never written: the password stays out of written files and of the
     * configuration's string form.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public String getPassword() {
        return password;
    }

    /**
     * Deserialization still uses this setter, so a password from YAML or from an environment
     * variable is read.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = Strings.nonNull(dir);
    }

    public String getDownload_settings() {
        return download_settings;
    }

    public void setDownload_settings(String download_settings) {
        this.download_settings = download_settings;
    }
}
