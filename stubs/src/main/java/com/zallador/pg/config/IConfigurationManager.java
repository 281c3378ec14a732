// Stand-in for the maker's gateway configuration: the store of named configuration property sets.
package com.zallador.pg.config;

import com.zallador.apigateway.api.model.configuration.Configuration;

public interface IConfigurationManager {

    Configuration getConfiguration(String configId);
}
