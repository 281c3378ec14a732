/*
 * Extends the root settings with the key store, trust store and system sections, each starting as
 * an empty default object. The setters replace null with a fresh default, so ExtendedConfiguration
 * can chain calls such as getKey_store().getPassword() without null checks.
 */
package com.zallador.microgateway.config.extended.yaml;

import com.zallador.microgateway.config.extended.yaml.model.KeyTrustStoreDef;
import com.zallador.microgateway.config.extended.yaml.model.System;

@SuppressWarnings("unused")
public class YAMLExtendedConfiguration extends YAMLSettings {

    /**
     * These match the YAML keys that Jackson derives from the setKey_store and setTrust_store
     * setter names.
     */
    public static final String YAML_NAME_KEY_STORE = "key_store";
    public static final String YAML_NAME_TRUST_STORE = "trust_store";

    private KeyTrustStoreDef key_store = new KeyTrustStoreDef();

    private KeyTrustStoreDef trust_store = new KeyTrustStoreDef();

    private System system = new System();

    public KeyTrustStoreDef getKey_store() {
        return key_store;
    }

    public void setKey_store(KeyTrustStoreDef key_store) {
        this.key_store = key_store == null ? new KeyTrustStoreDef() : key_store;
    }

    public KeyTrustStoreDef getTrust_store() {
        return trust_store;
    }

    public void setTrust_store(KeyTrustStoreDef trust_store) {
        this.trust_store = trust_store == null ? new KeyTrustStoreDef()
                : trust_store;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system == null ? new System() : system;
    }
}
