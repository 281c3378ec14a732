package com.zallador.microgateway.options.yaml.model;

import com.zallador.microgateway.server.util.Strings;

/**
 * The policies section: user_auth names the user authentication (internal or delegated); ""
 * means not set.
 */
public class Policies {
    private String user_auth = "";

    public String getUser_auth() {
        return user_auth;
    }

    public void setUser_auth(String user_auth) {
        // An explicit null in YAML also becomes "", so callers can test with isEmpty.
        this.user_auth = Strings.nonNull(user_auth);
    }
}
