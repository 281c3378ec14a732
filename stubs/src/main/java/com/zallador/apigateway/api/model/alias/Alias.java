// Stand-in for the maker's gateway API model: a named alias (endpoint, value, auth server, registry...).
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * An alias with id, name, description and type. JSON is read polymorphically by the "type" property:
 * endpoint → {@link EndpointAlias}, simple → {@link SimpleAlias}, authServerAlias →
 * {@link AuthServerAlias}, serviceRegistryAlias → {@link ServiceRegistryModel}, awsConfigurationAlias →
 * {@link AWSConfigurationAlias}, httpTransportSecurityAlias → {@link HTTPTransportSecurityAlias},
 * transformationAlias → {@link TransformationAlias}, clientMetadataMapping → this class. An alias
 * without a type reads as an endpoint alias (so a bare {@code {uri: ...}} entry can be completed later).
 * Unknown properties are ignored; null properties are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = EndpointAlias.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = EndpointAlias.class, name = "endpoint"),
    @JsonSubTypes.Type(value = SimpleAlias.class, name = "simple"),
    @JsonSubTypes.Type(value = AuthServerAlias.class, name = "authServerAlias"),
    @JsonSubTypes.Type(value = ServiceRegistryModel.class, name = "serviceRegistryAlias"),
    @JsonSubTypes.Type(value = AWSConfigurationAlias.class, name = "awsConfigurationAlias"),
    @JsonSubTypes.Type(value = HTTPTransportSecurityAlias.class, name = "httpTransportSecurityAlias"),
    @JsonSubTypes.Type(value = TransformationAlias.class, name = "transformationAlias"),
    @JsonSubTypes.Type(value = Alias.class, name = "clientMetadataMapping")
})
public class Alias {

    private String id;

    private String name;

    private String description;

    private String type;

    public Alias() {
    }

    /**
     * For subclasses: presets the type they stand for.
     */
    protected Alias(AliasType type) {
        this.type = type.name();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The alias type, or null when the stored type names no {@link AliasType}.
     */
    public AliasType getType() {
        return AliasType.value(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * True when the other alias has the same name and the same type.
     */
    public boolean isSame(Alias other) {
        return other != null && Objects.equals(name, other.name) && Objects.equals(type, other.type);
    }

    /**
     * Reads the clear values of the secrets this alias refers to from the reader. A plain alias
     * holds no secrets.
     */
    public void retrieveSecrets(SecretsStore.Reader reader) {
        // no secrets in a plain alias
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + ", name=" + name + "]";
    }
}
