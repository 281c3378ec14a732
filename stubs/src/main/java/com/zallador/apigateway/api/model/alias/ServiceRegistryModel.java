// Stand-in for the maker's gateway API model: an alias that defines a service registry.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Alias of type serviceRegistryAlias, with the common alias properties (id, name, description, type).
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = ServiceRegistryModel.class)
public class ServiceRegistryModel extends Alias {

    public ServiceRegistryModel() {
        super(AliasType.serviceRegistryAlias);
    }
}
