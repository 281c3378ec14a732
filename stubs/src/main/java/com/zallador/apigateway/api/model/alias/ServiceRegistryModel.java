// Stand-in for the maker's gateway API model: an alias that defines a service registry.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Alias of type serviceRegistryAlias, with the common alias properties (id, name, description, type),
 * the kind of registry, which is the name of its client bean ("eureka" or "serviceConsul"), and the
 * registry's URL (for Eureka the base of its REST API, e.g. http://host:8761/eureka).
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = ServiceRegistryModel.class)
public class ServiceRegistryModel extends Alias {

    private String kind;

    private String url;

    public ServiceRegistryModel() {
        super(AliasType.serviceRegistryAlias);
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
