// Stand-in for the maker's gateway API model: a named set of configuration properties.
package com.zallador.apigateway.api.model.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration (for example "extended" or "errorProcessing") with its properties.
 */
public class Configuration {

    private final String configId;

    private final String name;

    private final String description;

    private final Map<String, Object> properties;

    /**
     * A null property map is stored as an empty one.
     */
    public Configuration(String configId, String name, String description, Map<String, Object> properties) {
        this.configId = configId;
        this.name = name;
        this.description = description;
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    public String getConfigId() {
        return configId;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
