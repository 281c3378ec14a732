package com.zallador.microgateway.options;

import com.zallador.microgateway.options.yaml.Configuration;

/**
 * Factory for retrieving a configuration.
 *
 */
public final class ConfigurationFactory {

	private ConfigurationFactory() {
		// utility pattern 
	}
	
    /**
     * Retrieve a configuration object.
     * 
     * @return IConfiguration config object
     */
    public static IConfiguration getInstance() {
    	// A new instance is returned on every call; nothing is shared.
    	return new Configuration();
    }
}
