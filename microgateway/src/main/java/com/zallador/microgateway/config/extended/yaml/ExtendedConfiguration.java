/*
 * Loads the gateway's system-settings.yml from the configuration directory into one
 * YAMLExtendedConfiguration tree and exposes its sections through the IExtendedConfiguration
 * methods: faults, aliases, security settings, service registries, AWS configurations, property
 * maps, and key and trust stores. The getters and setters read or replace parts of that single
 * in-memory tree, which the constructor builds once. Nothing reaches disk until update(),
 * update(fileName), configureTruststore or writeSettings serialise the tree, or updatePassword
 * edits one entry in place. updateSettings merges an incoming YAMLConfiguration into the tree, and
 * setAliasSettings splits a mixed alias list back into its typed sections.
 */
package com.zallador.microgateway.config.extended.yaml;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.zallador.apigateway.api.model.alias.AWSConfigurationAlias;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.microgateway.acdl.SystemSettingsHandling;
import com.zallador.microgateway.config.alias.AliasSettings;
import com.zallador.microgateway.config.extended.ExtendedConfigurationException;
import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.config.extended.yaml.model.CustomContentTypeSettings;
import com.zallador.microgateway.config.extended.yaml.model.Es_destination;
import com.zallador.microgateway.config.extended.yaml.model.Extended_settings;
import com.zallador.microgateway.config.extended.yaml.model.Faults;
import com.zallador.microgateway.config.extended.yaml.model.Gateway_destination;
import com.zallador.microgateway.config.extended.yaml.model.KeyTrustStoreDef;
import com.zallador.microgateway.config.extended.yaml.model.SecuritySettings;
import com.zallador.microgateway.fileupdate.ConfigFileUpdate;
import com.zallador.microgateway.fileupdate.UpdateValue;
import com.zallador.microgateway.options.PasswordHandling;
import com.zallador.microgateway.options.PasswordType;
import com.zallador.microgateway.options.yaml.ConfigurationWriter;
import com.zallador.microgateway.options.yaml.YAMLConfiguration;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.registry.ServiceInfoManager;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedConfiguration implements IExtendedConfiguration {
    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
    private static final ILogger logger = LOG_RES.logger();

    /**
     * Built once in the constructor. It is the file rewritten by update() and updatePassword, and
     * the copy source for update(fileName).
     */
    private String extendedConfigFilename;
    /**
     * Never null after construction: a missing file yields a default instance and a parse failure
     * throws.
     */
    private YAMLExtendedConfiguration extendedConfig;

    /**
     * Plain-text passwords, filled lazily by the decrypted getters and then kept for the object's
     * lifetime. setKeystorePassword, setTruststorePassword and configureTruststore do not clear
     * them, so the first resolved value keeps being returned.
     */
    private String decryptedKeystorePwd = null;
    private String decryptedTruststorePwd = null;

    /**
     * Reads the settings file once. A missing path or a directory leaves every section at its
     * defaults. An unreadable or malformed file is reported to the log and the console, and
     * construction stops with ExtendedConfigurationException.
     */
    public ExtendedConfiguration() {
        // need configured gateway directory to access the extended settings file
        extendedConfigFilename = Environment.getConfigDir() + Environment.getSeparator() + "system-settings.yml";

        logger.traceString("ExtendedConfiguration open file: "
                + extendedConfigFilename);
        File configFile = new File(extendedConfigFilename);
        if (!configFile.exists() || !configFile.isFile()) {
            // default extended settings
            extendedConfig = new YAMLExtendedConfiguration();
            return;
        }
        try {
            // Jackson's YAML factory maps the top-level keys onto the YAMLExtendedConfiguration
            // setters. Keys absent from the file keep their field defaults, and explicit nulls hit
            // the setters' null fallbacks.
            ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
            extendedConfig = mapper.readValue(configFile, YAMLExtendedConfiguration.class);
        } catch (Exception e) {
            logger.errorStackTrace("error opening extended config file", e);
            ConsoleLog.err("Attention: errors detected in configuration file "
                    + extendedConfigFilename
                    + "\ndetails: "
                    + e.getMessage());
            throw new ExtendedConfigurationException();
        }
    }

    /**
     * Each property map is merged the same way: SystemSettingsHandling.merge gets the incoming map
     * first and the stored map second, and only the second is written back. The setter copies it
     * into a fresh section object and, for es_destination, restores a missing port.
     */
    @Override
    public void updateSettings(YAMLConfiguration config) {
        Map<String, String> extendedConfigProperties = config.getExtended_settings();
        Map<String, String> extendedProperties =  getExtendedSettingsProperties();
        SystemSettingsHandling.merge(extendedConfigProperties, extendedProperties );
        setExtendedSettingsProperties(extendedProperties);

        Map<String, String> esConfigProperties = config.getEs_destination();
        Map<String, String> esProperties =  getESDestinationProperties();
        SystemSettingsHandling.merge(esConfigProperties, esProperties );
        setESDestinationProperties(esProperties);

        Map<String, String> gatewayConfigProperties = config.getGateway_destination();
        Map<String, String> gatewayProperties =  getGatewayDestinationProperties();
        SystemSettingsHandling.merge(gatewayConfigProperties, gatewayProperties );
        setGatewayDestinationProperties(gatewayProperties);

        // Fault texts are overwritten only when the incoming value is non-null. A
        // YAMLConfiguration without a faults block, or with only one of the two entries, keeps the
        // stored text for the rest.
        Faults faults = config.getFaults();
        if (faults != null) {
            String defaultErrorMessage = faults.getDefault_error_message();
            if (defaultErrorMessage != null) {
                setDefaultErrorMessage(defaultErrorMessage);
            }
            String nativeProviderFault = faults.getNative_provider_fault();
            if (nativeProviderFault != null) {
                setNativeProviderFault(nativeProviderFault);
            }
        }

        // The incoming side is flattened into one Alias list of plain aliases, service registries,
        // security providers, auth servers and AWS configurations. config.getSecurity_settings()
        // must not be null here.
        List<Alias> customAliases = AliasSettings.getAliasListFromMap(config.getAliases());
        customAliases.addAll(ServiceInfoManager.getServiceRegistryListFromMap(config.getService_registries()));

        customAliases.addAll(config.getSecurity_settings().getProviders());
        customAliases.addAll(config.getSecurity_settings().getAuth_servers());

        customAliases.addAll(config.getAws_configurations());


        // The stored side is gathered into a new ArrayList in the same order of types. The merge
        // and the later removeIf in setAliasSettings then work on this list, not on the lists held
        // in the tree.
        List<Alias> systemAliases = new ArrayList<>( getAliases());
        systemAliases.addAll( getServiceRegistries());
        systemAliases.addAll( getSecuritySettings().getProviders());
        systemAliases.addAll( getSecuritySettings().getAuth_servers());
        systemAliases.addAll( getAWSConfigurations());



        // systemAliases is the list handed on, so the merge outcome has to land in it.
        // setAliasSettings then sorts it back into the typed sections by alias type.
        SystemSettingsHandling.merge(customAliases, systemAliases );

        setAliasSettings(systemAliases);
    }



    /**
     * Returns the live tree; update() and update(fileName) serialise exactly this object.
     */
    public YAMLExtendedConfiguration getExtendedConfig() {
        return extendedConfig;
    }

    // **********************************************************************
    // faults
    // **********************************************************************

    @Override
    public Faults getFaults() {
        return extendedConfig.getFaults();
    }

    @Override
    public String getDefaultErrorMessage() {
        // Falls back to a built-in template with $-placeholders when no default_error_message is
        // set. The template is only returned and never stored in the tree.
        String defaultErrorMessage = getFaults().getDefault_error_message();
        if (defaultErrorMessage != null) {
            return defaultErrorMessage;
        }
        // return default fault message
        // @formatter:off
        return "API Gateway encountered an error. Error Message: $ERROR_MESSAGE. Request Details: "
                + "Service - $SERVICE, Operation - $OPERATION, Invocation Time:$TIME, Date:$DATE, "
                + " Client IP - $CLIENT_IP, User - $USER and Application:$CONSUMER_APPLICATION";
        // @formatter:on
    }

    @Override
    public void setDefaultErrorMessage(String message) {
        getFaults().setDefault_error_message(message);
    }

    @Override
    public String getNativeProviderFault() {
        // Same pattern as the error message, with the fallback taken from
        // Faults.DEFAULT_PROVIDER_FAULT.
        String nativeProviderFault = getFaults().getNative_provider_fault();
        return nativeProviderFault != null ? nativeProviderFault : Faults.DEFAULT_PROVIDER_FAULT;
    }

    @Override
    public void setNativeProviderFault(String nativeProviderFault) {
        getFaults().setNative_provider_fault(nativeProviderFault);
    }

    // **********************************************************************
    // aliases
    // **********************************************************************

    @Override
    public List<Alias> getAliases() {
        // Converts the name-keyed alias map held in the tree into a list through AliasSettings.
        return AliasSettings.getAliasListFromMap(extendedConfig.getAliases());
    }

    @Override
    public Map<String, Alias> getAliasMap() {
        // Returns the map field of the tree itself, so puts on it, as in addAliasNoOverwrite,
        // change the configuration directly without validation.
        return extendedConfig.getAliases();
    }

    @Override
    public void setAliases(List<Alias> aliases) {
        // Keys the new map by alias name, so with duplicates the later entry wins. For example,
        // [a1 named "x", a2 named "x"] stores only a2. The map then replaces the old one entirely
        // and is validated by YAMLSettings.setAliases.
        Map<String, Alias> aliasMap = new HashMap<>();
        for (Alias alias : aliases) {
            aliasMap.put(alias.getName(), alias);
        }
        extendedConfig.setAliases(aliasMap);
    }

    @Override
    public boolean addAliasNoOverwrite(Alias alias) {
        // return false if the alias already exists, true otherwise
        if (getAliasMap().get(alias.getName()) == null) {
            getAliasMap().put(alias.getName(), alias);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits a mixed alias list by type: the pulled types go to their own sections and everything
     * else is stored as plain aliases. The caller's list is modified in place by removeIf, so
     * afterwards it holds only the plain aliases.
     */
    @Override
    public void setAliasSettings(List<Alias> aliases) {


        List<ServiceRegistryModel> serviceRegistries = new ArrayList<>();
        List<Alias> providers = new ArrayList<>();
        List<Alias> authServers = new ArrayList<>();
        List<AWSConfigurationAlias> awsConfigurations = new ArrayList<>();


        // The casts rely on serviceRegistryAlias entries being ServiceRegistryModel instances and
        // awsConfigurationAlias entries being AWSConfigurationAlias instances. A pulled type with
        // no case here is removed below and stored nowhere.
        aliases.stream()
               .filter( a -> AliasSettings.toPullAliasTypes.contains( a.getType()))
               .forEach( a -> {
                                switch( a.getType()) {
                                  case serviceRegistryAlias:      serviceRegistries.add( (ServiceRegistryModel)a); break;
                                  case clientMetadataMapping:     providers.add( a); break;
                                  case authServerAlias:           authServers.add( a); break;
                                  case awsConfigurationAlias:     awsConfigurations.add( (AWSConfigurationAlias)a); break;
                                  default:                        break;
                                }
                              });

        // remove the ones we 'pull' separately
        aliases.removeIf( a -> AliasSettings.toPullAliasTypes.contains( a.getType()));

        // Runs after the pulled types are removed, so only plain aliases must have a name. If it
        // throws, nothing in the tree has been replaced yet, but the caller's list is already
        // trimmed.
        validate( aliases);

        setAliases( aliases);

        // setServiceRegistries adds to the stored registry map rather than replacing it, whereas
        // the AWS list is replaced wholesale.
        setServiceRegistries( serviceRegistries);
        setAWSConfigurations( awsConfigurations);

        // Providers and auth servers are placed on a fresh SecuritySettings that replaces the
        // previous object in the tree.
        SecuritySettings securitySettings = new SecuritySettings();
        securitySettings.setProviders( providers);
        securitySettings.setAuth_servers( authServers);

        setSecuritySettings( securitySettings);
   }


    /**
     * Rejects any remaining alias whose name Strings.isEmpty reports as empty, since setAliases
     * keys the map by name.
     */
    private void validate(List<Alias> aliases) {
        for (Alias alias : aliases) {
            if( Strings.isEmpty( alias.getName()))
                throw new MicrogatewayRuntimeException( "Alias (type=" + alias.getType() + ") without name not permitted");
        }
    }


    // **********************************************************************
    // security
    // **********************************************************************

    @Override
    public void setSecuritySettings(SecuritySettings securitySettings) {
        extendedConfig.setSecurity_settings(securitySettings);
    }

    @Override
    public SecuritySettings getSecuritySettings() {
        return extendedConfig.getSecurity_settings();
    }

    // **********************************************************************
    // service registries
    // **********************************************************************

    @Override
    public List<ServiceRegistryModel> getServiceRegistries() {
        // List view rebuilt from the name-keyed registry map by ServiceInfoManager on each call.
        return ServiceInfoManager.getServiceRegistryListFromMap(extendedConfig.getService_registries());
    }

    @Override
    public Map<String, ServiceRegistryModel> getServiceRegistryMap() {
        return extendedConfig.getService_registries();
    }

    @Override
    public void setServiceRegistries(List<ServiceRegistryModel> serviceRegistries) {
        // The list is turned back into a name-keyed map, which YAMLSettings merges into the stored
        // map and validates.
        extendedConfig.setService_registries(ServiceInfoManager.getServiceRegistryMapFromList(serviceRegistries));
    }



    // **********************************************************************
    // AWS configurations
    // **********************************************************************

    @Override
    public List<AWSConfigurationAlias> getAWSConfigurations() {
        // Returns the stored list itself; setAWSConfigurations stores the given list as is, null
        // included.
        return extendedConfig.getAws_configurations();
    }

    @Override
    public void setAWSConfigurations( List<AWSConfigurationAlias> awsConfigurations) {
        extendedConfig.setAws_configurations( awsConfigurations);
    }


    // **********************************************************************
    // extended settings
    // **********************************************************************

    @Override
    public Map<String, String> getExtendedSettingsProperties() {
        return extendedConfig.getExtended_settings();
    }

    @Override
    public void setExtendedSettingsProperties(Map<String, String> properties) {
        // The incoming map is copied into a new Extended_settings, so later changes to the
        // caller's map are not seen. Custom content types, gateway and ES destinations follow the
        // same copy-into-section pattern.
        Extended_settings extendedSettings = new Extended_settings();
        extendedSettings.putAll(properties);
        extendedConfig.setExtended_settings(extendedSettings);
    }

    @Override
    public void setCustomContentTypesSettings(Map<String, String> properties) {
        CustomContentTypeSettings customContentTypeSettings = new CustomContentTypeSettings();
        customContentTypeSettings.putAll(properties);
        extendedConfig.setCustomContentTypeSettings(customContentTypeSettings);
    }

    @Override
    public Map<String, String> getCustomContentTypesSettings() {
        return extendedConfig.getCustomContentTypeSettings();
    }

    @Override
    public Map<String, String> getGatewayDestinationProperties() {
        return extendedConfig.getGateway_destination();
    }

    @Override
    public void setGatewayDestinationProperties(Map<String, String> properties) {
        Gateway_destination gatewayDestination = new Gateway_destination();
        gatewayDestination.putAll(properties);
        extendedConfig.setGateway_destination(gatewayDestination);
    }

    @Override
    public Map<String, String> getESDestinationProperties() {
        return extendedConfig.getEs_destination();
    }

    @Override
    public void setESDestinationProperties(Map<String, String> properties) {
        // Passing the copy through setEs_destination also inserts the default port when the
        // properties have none.
        Es_destination esDestination = new Es_destination();
        esDestination.putAll(properties);
        extendedConfig.setEs_destination(esDestination);
    }

    // **********************************************************************
    // keystore
    // **********************************************************************

    @Override
    public String getKeystorePassword() {
        return extendedConfig.getKey_store().getPassword();
    }

    @Override
    public String getDecryptedKeystorePassword() {
        // Resolved once. A password that does not match the encoded pattern is used as is. An
        // encoded one is decoded through PasswordHandling, and if the handler reports it not
        // found, the literal "manage" is used instead.
        if (decryptedKeystorePwd == null) {
            decryptedKeystorePwd = getKeystorePassword();
            if (PasswordHandling.isEncodedPattern(decryptedKeystorePwd)) {
                PasswordHandling pw = new PasswordHandling(decryptedKeystorePwd, PasswordType.KEYSTORE_PASSWORD);
                decryptedKeystorePwd = pw.isNotFound() ? "manage" : pw.getDecoded();
            }
        }
        return decryptedKeystorePwd;
    }

    @Override
    public void setKeystorePassword(String pw) {
        extendedConfig.getKey_store().setPassword(pw);
    }

    @Override
    public String getKeystoreLocation() {
        return extendedConfig.getKey_store().getLocation();
    }

    @Override
    public String getKeystoreType() {
        return extendedConfig.getKey_store().getType();
    }

    @Override
    public String getKeystoreProvider() {
        return extendedConfig.getKey_store().getProvider();
    }

    // **********************************************************************
    // truststore
    // **********************************************************************

    @Override
    public String getTruststorePassword() {
        return extendedConfig.getTrust_store().getPassword();
    }

    @Override
    public String getDecryptedTruststorePassword() {
        // Same lazy caching as the keystore password, except that an encoded truststore password
        // is taken from getDecoded() as is.
        if(decryptedTruststorePwd == null) {
            decryptedTruststorePwd = getTruststorePassword();
            if(PasswordHandling.isEncodedPattern(decryptedTruststorePwd)) {
                PasswordHandling pw = new PasswordHandling(decryptedTruststorePwd, PasswordType.TRUSTSTORE_PASSWORD);
                decryptedTruststorePwd = pw.getDecoded();
            }
        }
        return decryptedTruststorePwd;
    }

    @Override
    public void setTruststorePassword(String pw) {
        extendedConfig.getTrust_store().setPassword(pw);
    }

    @Override
    public String getTruststoreLocation() {
        return extendedConfig.getTrust_store().getLocation();
    }

    @Override
    public String getTruststoreType() {
        return extendedConfig.getTrust_store().getType();
    }

    @Override
    public String getTruststoreProvider() {
        return extendedConfig.getTrust_store().getProvider();
    }

    // **********************************************************************
    // system
    // **********************************************************************

    @Override
    public String getVersion() {
        // getSystem() is not null here, because YAMLExtendedConfiguration starts with a default
        // System and its setter replaces null with one.
        return extendedConfig.getSystem().getVersion();
    }



    // **********************************************************************
    // update itself
    // **********************************************************************

    @Override
    public void update() {
        // Rewrites the whole file at extendedConfigFilename from the current tree, unlike
        // updatePassword, which patches a single entry.
        ConfigurationWriter.update(extendedConfigFilename, getExtendedConfig());
    }

    @Override
    public void updatePassword(String baseField, PasswordHandling pw) {
        // Builds at most one UpdateValue from baseField, the key "password", the handler's
        // replacing entry and its encoded value. When the handler reports no update, the file is
        // not touched.
        List<UpdateValue> updateValues = new ArrayList<>();

        if( pw.isUpdate())
            updateValues.add( new UpdateValue( baseField, "password", pw.getReplacingEntry(), pw.getEncoded()));

        try {
            if( !updateValues.isEmpty()) {
                ConfigFileUpdate configFileUpdate = new ConfigFileUpdate(extendedConfigFilename, updateValues);
                configFileUpdate.update();
            }
        } catch( @SuppressWarnings("unused") RuntimeException | IOException e) {
            // failures are ignored
        }
    }

    // **********************************************************************
    // persists in a single new file, current settings
    // **********************************************************************

     @Override
    public boolean update(String fileName) {
        // Files.copy throws an IOException when the settings file was never present (the defaults
        // case), so this returns false then. When fileName is the settings file itself, as in
        // configureTruststore(def), Files.copy completes without copying and the writer runs next.
        try {
            // make sure destination file exists
            Files.copy(Paths.get(extendedConfigFilename), Paths.get(fileName),
                    StandardCopyOption.REPLACE_EXISTING);
            return ConfigurationWriter.update(fileName, getExtendedConfig());
        } catch (IOException e) {
            // Failures are printed to standard error and reported only through the false result.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean configureTruststore(KeyTrustStoreDef trustStoreDef, String destinationFilename) {
        // Copies the four fields into the trust store definition held by the tree. The in-memory
        // settings therefore change even if the write below fails.
        KeyTrustStoreDef configTrustStoreDef = extendedConfig.getTrust_store();
        configTrustStoreDef.setType(trustStoreDef.getType());
        configTrustStoreDef.setProvider(trustStoreDef.getProvider());
        configTrustStoreDef.setLocation(trustStoreDef.getLocation());
        configTrustStoreDef.setPassword(trustStoreDef.getPassword());
        return update(destinationFilename);
    }

    @Override
    public boolean configureTruststore(KeyTrustStoreDef trustStoreDef) {
        return configureTruststore(trustStoreDef, extendedConfigFilename);
    }

    @Override
    public void writeSettings(String filename) {
        // Writes a root-level YAMLSettings, not the full tree. Only faults, the three property
        // maps, security settings and service registries are set. Key and trust stores, system,
        // aliases, AWS configurations and custom content types are not part of it.
        YAMLSettings settings = new YAMLSettings();
        settings.setFaults( getFaults());
        // These casts hold because the getters return the tree's own Extended_settings,
        // Es_destination and Gateway_destination objects.
        settings.setExtended_settings((Extended_settings) getExtendedSettingsProperties());
        settings.setEs_destination((Es_destination) getESDestinationProperties());
        settings.setGateway_destination((Gateway_destination) getGatewayDestinationProperties());
        settings.setSecurity_settings( extendedConfig.getSecurity_settings());
        // Round-trips the registries through a list so the new object's setter merges them into
        // its empty map and validates them.
        settings.setService_registries( ServiceInfoManager.getServiceRegistryMapFromList( getServiceRegistries()));

        ConfigurationWriter.update( filename, settings);
    }

    @Override
    public String getAsString() {
        // provide an overview
        StringBuilder sb = new StringBuilder();
        // Human-readable summary. The keystore appears by location only, and no password is
        // included.
        sb.append("-------------------- Configuration settings --------------------\n");
        sb.append("Default error message        : " + getDefaultErrorMessage() + "\n");
        sb.append("Extended settings            : " + getExtendedSettingsProperties() + "\n");
        sb.append("ElasticSearch settings       : " + getESDestinationProperties() + "\n");
        sb.append("Gateway destination settings : " + getGatewayDestinationProperties() + "\n");
        sb.append("Keystore                     : " +  getKeystoreLocation() + "\n");
        sb.append("Security Settings            : " +  extendedConfig.getSecurity_settings() + "\n");
        sb.append("Service registries           : " +  getServiceRegistries() + "\n");
        sb.append("----------------------------------------------------------------\n");

        return sb.toString();
    }
}
