package com.zallador.microgateway.options.yaml.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The admin_api section: path and credentials of the admin API. An unset admin_path is read as
 * "/rest/microgateway" by Configuration.
 */
public class Admin_api {
    private String admin_path;
    private String user;
    /**
     * Left out of written files and serialized text; YAMLEnvironmentVariables restores it after
     * its round trip.
     */
    private String password;

    public String getAdmin_path() {
        return admin_path;
    }

    public void setAdmin_path(String admin_path) {
        this.admin_path = admin_path;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Read from YAML but never written, like the API Gateway password.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public String getPassword() {
        return password;
    }

    /**
     * Deserialization still uses this setter, so a password key in YAML is read.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
