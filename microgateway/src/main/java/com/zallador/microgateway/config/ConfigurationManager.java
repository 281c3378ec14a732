/*
 * Keeps gateway configurations in one in-memory map shared by every instance, keyed by config id.
 * getConfiguration builds a missing entry on first request from the extended configuration and
 * caches it, so later calls return that same object. The put methods replace entries directly, and
 * init empties the map. Dynamic configs, whitelisted IPs and server flags always come back empty
 * or false.
 */
package com.zallador.microgateway.config;

import com.zallador.apigateway.api.model.configuration.Configuration;
import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.pg.config.IConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple ConfigurationManager for local/offline mode,
 * stores configs with only id/key, no other metadata used
 * in local-mode
 */
public class ConfigurationManager implements IConfigurationManager 
{
	/**
	 * Static, so init or removeConfiguration on any instance affects all of them.
	 */
	private static Map<String, Configuration> configurations = new HashMap<>();
	private IExtendedConfiguration extendedConfiguration = null;
	
	private IExtendedConfiguration getExtendedConfiguration() {
		// Fetched from the global context on first need and then kept for this instance.
		if(this.extendedConfiguration == null) {
			this.extendedConfiguration = Microgateway.getGlobalContext().getConfiguration().getExtendedConfiguration();
		}
		return this.extendedConfiguration;
	}

	public void init() {
		configurations.clear();
	}

	public List<String> getDynamicConfigs()
	{
		return new ArrayList<String>();
	}

	public Collection<String> getWhiteListingIps(String key)
	{
		return new ArrayList<String>();
	}

	@Override
	public Configuration getConfiguration(String configId)
	{
		Configuration config = configurations.get(configId);
		if(config == null)
		{
			Map<String, Object> props = new HashMap<String, Object>();
			// Ids match case-insensitively; for example "ERRORPROCESSING" still gets the two error
			// keys.
			if("errorProcessing".equalsIgnoreCase(configId)) {
				String nativeProviderFault = this.getExtendedConfiguration().getNativeProviderFault();
				props.put("sendNativeProviderFault", nativeProviderFault);
				String defaultError = this.getExtendedConfiguration().getDefaultErrorMessage();
				props.put("defaultErrorMessage", defaultError);
			}
			else {
				Map<String, Object> extProps = new HashMap<>();
				
				// An unrecognised id falls through every branch and yields a configuration with an
				// empty property map, which is still cached.
				if("extended".equalsIgnoreCase(configId)) {
					extProps.putAll(this.getExtendedConfiguration().getExtendedSettingsProperties());
				} else if("gatewayDestinationConfig".equalsIgnoreCase(configId)) {
					extProps.putAll(this.getExtendedConfiguration().getGatewayDestinationProperties());
				} else if("elasticsearchDestinationConfig".equalsIgnoreCase(configId)) {
					extProps.putAll(this.getExtendedConfiguration().getESDestinationProperties());
				} else if("customContentTypes".equalsIgnoreCase(configId)) {
					extProps.putAll(this.getExtendedConfiguration().getCustomContentTypesSettings());
				}
				
				for(Map.Entry<String, Object> p : extProps.entrySet()) {
					props.put(p.getKey(), p.getValue());
				}
			
			}
			config = new Configuration(configId, "", null, props);
			// Caching means later changes to the extended settings are not seen for this id until
			// it is removed or init runs.
			configurations.put(configId, config);
		}
		return config;
	}

	public void putConfiguration(Configuration configuration)
	{
		configurations.put(configuration.getConfigId(), configuration);

	}
	
	public void putConfiguration(String configId, Map<String, Object> properties)
	{
		Configuration config = new Configuration(configId, "", null, properties);
		configurations.put(configId, config);
	}

	public void save(Configuration config) throws Exception
	{
		//Do Nothing
	}

	public boolean isInitialized() {
		return false;
	}

	/**
	 * Returns null for a missing id instead of building one, unlike getConfiguration.
	 */
	public Configuration getConfigurationDataStoreSafe(String configId) {
		return configurations.get(configId);
	}
	
	public boolean getBooleanPropertyFromServer(String propertyName) 
	{
		return false;
	}
	
	public void removeConfiguration(String configId)
	{
	  configurations.remove(configId);
	}

	public Collection<Configuration> getAll()
	{
	  // This is the live view of the shared map, so later puts and removals show through it.
	  return configurations.values();
	}
}
