/*
 * Describes one key or trust store by type, provider, location and password. Each setter
 * normalises its input, so empty values are stored as "". The DEFAULT_ constants give fallback
 * values for JKS stores under config/. Nothing here applies them, so a caller must decide when an
 * empty field means the default is used.
 */
package com.zallador.microgateway.config.extended.yaml.model;

import com.zallador.microgateway.server.util.Strings;

public class KeyTrustStoreDef {
    public static final String DEFAULT_TYPE = "JKS";
    public static final String DEFAULT_PROVIDER = "SUN";
    public static final String DEFAULT_KEYSTORE_NAME = "keystore.jks";
    public static final String DEFAULT_KEYSTORE_PW = "manage";
    public static final String DEFAULT_KEYSTORE_LOCATION = "config/keystore.jks";
    public static final String DEFAULT_KEYSTORE_ALIAS = "ssos";
    public static final String DEFAULT_TRUSTSTORE_NAME = "truststore.jks";
    public static final String DEFAULT_TRUSTSTORE_LOCATION = "config/truststore.jks";

    // properties default to "" instead of null
    private String type = "";
    private String provider = "";
    private String location = "";
    private String password = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Any input that Strings.isEmpty accepts is stored as "", so the getter returns "" rather
        // than that input; the other three setters follow the same rule.
        this.type = Strings.isEmpty(type) ? "" : type;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = Strings.isEmpty(provider) ? "" : provider;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = Strings.isEmpty(location) ? "" : location;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = Strings.isEmpty(password) ? "" : password;
    }
}
