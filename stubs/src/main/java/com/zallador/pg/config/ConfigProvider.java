// Stand-in for the maker's gateway configuration: the process-wide registry of logging, beans and deployment handlers.
package com.zallador.pg.config;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.pg.config.beans.IBeanProvider;
import com.zallador.pg.logging.provider.ILoggerProvider;

import java.util.List;

/**
 * Singleton filled by {@link #init}; until then the logging and bean providers are null.
 */
public final class ConfigProvider {

    /**
     * Supplies the handlers that are told about every (re)deployed service.
     */
    @FunctionalInterface
    public interface DeploymentHandlersProvider {
        List<IDeploymentHandler> getDeploymentHandlers();
    }

    private static final ConfigProvider INSTANCE = new ConfigProvider();

    private volatile ILoggerProvider loggingProvider;
    private volatile IBeanProvider beanProvider;
    private volatile DefaultSupplierContext supplierContext;
    private volatile DeploymentHandlersProvider deploymentHandlersProvider;

    private ConfigProvider() {
    }

    public static void init(ILoggerProvider loggingProvider, IBeanProvider beanProvider,
            DefaultSupplierContext supplierContext) {
        INSTANCE.loggingProvider = loggingProvider;
        INSTANCE.beanProvider = beanProvider;
        INSTANCE.supplierContext = supplierContext;
    }

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public ILoggerProvider getLoggingProvider() {
        return loggingProvider;
    }

    public IBeanProvider getBeanProvider() {
        return beanProvider;
    }

    public DeploymentHandlersProvider getDeploymentHandlersProvider() {
        return deploymentHandlersProvider;
    }

    public void setDeploymentHandlersProvider(DeploymentHandlersProvider deploymentHandlersProvider) {
        this.deploymentHandlersProvider = deploymentHandlersProvider;
    }
}
