// Stand-in for the maker's common utilities: configuration look-ups.
package com.zallador.pg.utils;

import com.zallador.apigateway.api.model.configuration.Configuration;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IConfigurationManager;
import com.zallador.pg.config.beans.IBeanProvider;

import java.util.Map;

public final class BaseUtils {

    private BaseUtils() {
    }

    /**
     * A property of a named configuration of the bean "configManager", or null if there is no
     * such manager, configuration or property.
     */
    public static Object getConfigurationPropertyValue(String configId, String key) {
        IBeanProvider beans = ConfigProvider.getInstance().getBeanProvider();
        Object manager = beans == null ? null : beans.getBean("configManager");
        if (!(manager instanceof IConfigurationManager)) {
            return null;
        }
        Configuration configuration = ((IConfigurationManager) manager).getConfiguration(configId);
        Map<String, Object> properties = configuration == null ? null : configuration.getProperties();
        return properties == null ? null : properties.get(key);
    }
}
