/*
 * Models the top level of the extended configuration file: faults, three string property maps,
 * security settings, service registries, AWS configurations, custom content types and aliases.
 * Each starts as an empty default, so a key missing from the YAML still yields a usable object.
 * Jackson fills the class through the setters, most of which turn null into a new default, while
 * setFaults and setAws_configurations store what they get. Service registries and aliases are
 * validated on every set, and any es_destination passed through its setter gains a port.
 */
package com.zallador.microgateway.config.extended.yaml;

import com.zallador.apigateway.api.model.alias.AWSConfigurationAlias;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.microgateway.config.alias.AliasSettings;
import com.zallador.microgateway.config.extended.yaml.model.CustomContentTypeSettings;
import com.zallador.microgateway.config.extended.yaml.model.Es_destination;
import com.zallador.microgateway.config.extended.yaml.model.Extended_settings;
import com.zallador.microgateway.config.extended.yaml.model.Faults;
import com.zallador.microgateway.config.extended.yaml.model.Gateway_destination;
import com.zallador.microgateway.config.extended.yaml.model.SecuritySettings;
import com.zallador.microgateway.server.registry.ServiceInfoManager;
import com.zallador.microgateway.server.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * root level of the extended configuration file
 */
@SuppressWarnings("unused")
public class YAMLSettings {

    private static final String ES_PORT_ENTRY = "port";
    private static final String ES_PORT_DEFAULT = "9240";
    public static final String YAML_NAME_ALIASES = "aliases";
    public static final String YAML_NAME_SRVREG = "service_registries";

    private Faults faults = new Faults();

    private Extended_settings extended_settings = new Extended_settings();

    private Es_destination es_destination = new Es_destination();

    private Gateway_destination gateway_destination = new Gateway_destination();

    private SecuritySettings security_settings = new SecuritySettings();

    private Map<String, ServiceRegistryModel> service_registries = new HashMap<>();

    private List<AWSConfigurationAlias> aws_configurations = new ArrayList<>();

    private CustomContentTypeSettings customContentTypeSettings = new CustomContentTypeSettings();

    private Map<String, Alias> aliases = new HashMap<>();



    public Faults getFaults() {
        return faults;
    }

    public void setFaults(Faults faults) {
        this.faults = faults;
    }

    public Extended_settings getExtended_settings() {
        return extended_settings;
    }

    public void setExtended_settings(Extended_settings extended_settings) {
        this.extended_settings = extended_settings == null ? new Extended_settings()
                : extended_settings;
    }

    public Gateway_destination getGateway_destination() {
        return gateway_destination;
    }

    public void setGateway_destination(Gateway_destination gateway_destination) {
        this.gateway_destination = gateway_destination == null ? new Gateway_destination()
                : gateway_destination;
    }

    public Es_destination getEs_destination() {
        return es_destination;
    }

    /**
     * The default port applies only when this setter runs, so the initial field object has no port
     * until the setter is called, for example by Jackson when the file has an es_destination key.
     * For example, {host: h} becomes {host: h, port: 9240}, and an empty port string is replaced
     * too.
     */
    public void setEs_destination(Es_destination es_destination) {
        this.es_destination = es_destination == null ? new Es_destination() : es_destination;
        // port is mandatory: set default if missing
        String portValue = this.es_destination.get(ES_PORT_ENTRY);
        if (Strings.isEmpty(portValue)) {
            this.es_destination.put(ES_PORT_ENTRY, ES_PORT_DEFAULT);
        }
    }

    public void setCustomContentTypeSettings(CustomContentTypeSettings customContentTypesSettings) {
        this.customContentTypeSettings = customContentTypesSettings != null ?
            customContentTypesSettings :new CustomContentTypeSettings();
    }

    public CustomContentTypeSettings getCustomContentTypeSettings() {
        return customContentTypeSettings;
    }

    public SecuritySettings getSecurity_settings() {
        return security_settings;
    }

    public void setSecurity_settings(SecuritySettings security_settings) {
        this.security_settings = security_settings == null ? new SecuritySettings() : security_settings;
    }

    public Map<String, ServiceRegistryModel> getService_registries() {
        return service_registries;
    }

    /**
     * Adds the given entries to the existing map instead of replacing it. Keys set earlier
     * survive, and a null argument leaves the map unchanged. The whole merged map, including
     * entries from earlier calls, is then validated.
     */
    public void setService_registries(Map<String, ServiceRegistryModel> service_registry_map) {
        if (service_registry_map != null)
            service_registries.putAll(service_registry_map);

        // validation check
        ServiceInfoManager.validateServiceRegistryMap(service_registries);
    }


    public List<AWSConfigurationAlias> getAws_configurations() {
        return aws_configurations;
    }

    /**
     * Stored as given, so a null list from a caller or from the YAML file stays null.
     */
    public void setAws_configurations( List<AWSConfigurationAlias> aws_configurations) {
        this.aws_configurations = aws_configurations;
    }


    public Map<String, Alias> getAliases() {
        return aliases;
    }

    /**
     * Replaces the map wholesale, with null becoming an empty map, then validates it through
     * AliasSettings. The map is kept by reference, so puts made through
     * ExtendedConfiguration.getAliasMap go straight into it.
     */
    public void setAliases(Map<String, Alias> aliases) {
        this.aliases = aliases == null ? new HashMap<>() : aliases;
        AliasSettings.validateAliasMap(this.aliases);
    }
}
