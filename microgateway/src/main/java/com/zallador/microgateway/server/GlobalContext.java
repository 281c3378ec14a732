/*
 * Process-wide holder of the active configuration and the admin context. The configuration starts
 * as the factory's instance, and Microgateway.main replaces it with the one built from the command
 * line.
 */
package com.zallador.microgateway.server;

import com.zallador.microgateway.admin.AdminContext;
import com.zallador.microgateway.options.ConfigurationFactory;
import com.zallador.microgateway.options.IConfiguration;

public class GlobalContext {
    private IConfiguration configuration = ConfigurationFactory.getInstance();
    
    private AdminContext adminContext = new AdminContext();

    public IConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration;
    }

    public AdminContext getAdminContext() {
        return adminContext;
    }
}
