/*
 * Contract for the extended configuration, which holds faults, destination property maps, error
 * settings, aliases and their typed groups, keystore and truststore settings, and custom content
 * types. In this document GatewaySettings replaces the property maps and error values with
 * sections fetched from the gateway. AliasSettings reads the aliases, security providers, auth
 * servers, service registries and AWS configurations, and writes back one merged list through
 * setAliasSettings.
 */
package com.zallador.microgateway.config.extended;

import com.zallador.apigateway.api.model.alias.AWSConfigurationAlias;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.microgateway.config.extended.yaml.model.Faults;
import com.zallador.microgateway.config.extended.yaml.model.KeyTrustStoreDef;
import com.zallador.microgateway.config.extended.yaml.model.SecuritySettings;
import com.zallador.microgateway.options.PasswordHandling;
import com.zallador.microgateway.options.yaml.YAMLConfiguration;

import java.util.List;
import java.util.Map;

public interface IExtendedConfiguration {
    Faults getFaults();

    Map<String, String> getExtendedSettingsProperties();

    /**
     * GatewaySettings replaces the whole map with the gateway's "extended" section, and only when
     * that section is non-empty.
     */
    void setExtendedSettingsProperties(Map<String, String> extendedSettings);

    Map<String, String> getGatewayDestinationProperties();

    void setGatewayDestinationProperties(Map<String, String> gatewaySettings);

    Map<String, String> getESDestinationProperties();

    void setESDestinationProperties(Map<String, String> esSettings);

    public String getDefaultErrorMessage() ;

    public void setDefaultErrorMessage(String defaultErrorMessage);

    public String getNativeProviderFault();

    public void setNativeProviderFault(String nativeProviderFault);

    /**
     * AliasSettings calls this with one merged list that mixes plain aliases, providers, auth
     * servers, registries and AWS configurations.
     */
    void setAliasSettings(List<Alias> aliases);

    List<Alias> getAliases();

    Map<String, Alias> getAliasMap();

    void setAliases(List<Alias> aliases);

    boolean addAliasNoOverwrite(Alias alias);

    void setSecuritySettings(SecuritySettings securitySettings);
    
    SecuritySettings getSecuritySettings();

    List<ServiceRegistryModel> getServiceRegistries();

    Map<String, ServiceRegistryModel> getServiceRegistryMap();

    void setServiceRegistries(List<ServiceRegistryModel> serviceRegistryModels);

    List<AWSConfigurationAlias> getAWSConfigurations();

    void setAWSConfigurations( List<AWSConfigurationAlias> awsConfig);

    void setKeystorePassword(String keystorePassword);

    String getKeystorePassword();

    String getDecryptedKeystorePassword();

    String getKeystoreLocation();

    String getKeystoreType();

    String getKeystoreProvider();

    void setTruststorePassword(String truststorePassword);

    String getTruststorePassword();

    String getDecryptedTruststorePassword();

    String getTruststoreLocation();

    String getTruststoreType();

    String getTruststoreProvider();
    

    String getVersion();
    void update();

    /**
     * Overload of update that takes a path and reports a boolean result, unlike the no-argument
     * form.
     */
    boolean update(String path);

    void updatePassword(String attribute, PasswordHandling toEncrypted);

    void updateSettings(YAMLConfiguration yamlConfiguration);

    /**
     * Two overloads: this one also takes a destination file name, the other takes only the
     * truststore definition.
     */
    boolean configureTruststore(KeyTrustStoreDef trustStoreDef, String destinationFilename);

    boolean configureTruststore(KeyTrustStoreDef configurationTruststore);

	void writeSettings(String settingsPath);

	String getAsString();

    /**
     * Set by GatewaySettings from the gateway's "customContentTypes" section, and only when that
     * section is non-empty.
     */
    void setCustomContentTypesSettings(Map<String, String> customContentTypesSettings);

    Map<String, String> getCustomContentTypesSettings();

}
