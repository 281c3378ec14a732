// Stand-in for the maker's password library: the settings a password manager is created from.
package com.webmethods.sc.security.passman.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings for {@link PassManFactory#create(PassManConfig)}: the encryptors, the master password
 * source and the data store, each given as an implementation class name with its properties
 * (the "fileName" property names the master password file and the data file).
 */
public class PassManConfig {

    private final Map<String, Map<String, String>> encryptors = new LinkedHashMap<>();
    private String configName;
    private String defaultEncryptorCode;
    private String sanityEncryptorCode;
    private String masterPasswordClass;
    private Map<String, String> masterPasswordProps = Collections.emptyMap();
    private String dataStoreClass;
    private Map<String, String> dataStoreProps = Collections.emptyMap();

    public void addEncryptor(String encryptorClass, Map<String, String> props) {
        encryptors.put(encryptorClass, copy(props));
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setDefaultEncryptorCode(String defaultEncryptorCode) {
        this.defaultEncryptorCode = defaultEncryptorCode;
    }

    public void setSanityEncryptorCode(String sanityEncryptorCode) {
        this.sanityEncryptorCode = sanityEncryptorCode;
    }

    public void setMasterPassword(String masterPasswordClass, Map<String, String> props) {
        this.masterPasswordClass = masterPasswordClass;
        this.masterPasswordProps = copy(props);
    }

    public void setDataStore(String dataStoreClass, Map<String, String> props) {
        this.dataStoreClass = dataStoreClass;
        this.dataStoreProps = copy(props);
    }

    String configName() {
        return configName;
    }

    String defaultEncryptorCode() {
        return defaultEncryptorCode;
    }

    String masterPasswordFile() {
        return masterPasswordProps.get("fileName");
    }

    String dataStoreClass() {
        return dataStoreClass;
    }

    String dataStoreFile() {
        return dataStoreProps.get("fileName");
    }

    private static Map<String, String> copy(Map<String, String> props) {
        return props == null ? Collections.emptyMap() : new HashMap<>(props);
    }
}
