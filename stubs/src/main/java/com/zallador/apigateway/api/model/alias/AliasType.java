// Stand-in for the maker's gateway API model: the kinds of aliases.
package com.zallador.apigateway.api.model.alias;

/**
 * Alias kinds. The constant names are the values of an alias's "type" property.
 */
public enum AliasType {
    endpoint,
    simple,
    authServerAlias,
    serviceRegistryAlias,
    clientMetadataMapping,
    awsConfigurationAlias,
    httpTransportSecurityAlias,
    transformationAlias;

    /**
     * The constant with exactly this name, or null when there is none (unlike valueOf, which throws).
     */
    public static AliasType value(String name) {
        if (name == null) {
            return null;
        }
        for (AliasType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
