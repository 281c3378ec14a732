// Stand-in for the maker's gateway API model: an alias that holds an AWS configuration.
package com.zallador.apigateway.api.model.alias;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Alias of type awsConfigurationAlias, with the common alias properties (id, name, description, type).
 * Where this class is expected, JSON without a "type" reads as this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = AWSConfigurationAlias.class)
public class AWSConfigurationAlias extends Alias {

    public AWSConfigurationAlias() {
        super(AliasType.awsConfigurationAlias);
    }
}
