// Stand-in for the maker's gateway configuration: the process-wide registry of logging, beans and deployment handlers.
package com.zallador.pg.config;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.pg.config.beans.IBeanProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.util.List;

/**
 * Singleton filled by {@link #init}. Classes that fetch their logging resources in a static
 * initialiser may run before init, so until then the logging provider is a no-op one and the
 * bean provider is null.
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

    private volatile ILoggerProvider loggingProvider = new NoopLogging();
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

    /**
     * Logging used before init: every facility gets resources whose logger drops everything and
     * whose messages are the keys themselves.
     */
    private static final class NoopLogging implements ILoggerProvider, ILoggingResources, ILogger {

        @Override
        public ILoggingResources getLoggingResources(LoggingFacility facility) {
            return this;
        }

        @Override
        public ILoggingResources getLoggingResources(Class<?> source, LoggingFacility facility) {
            return this;
        }

        @Override
        public ILogger logger() {
            return this;
        }

        @Override
        public String getLocalizedMessage(String key, Object[] params) {
            return key;
        }

        @Override
        public String bundleName() {
            return null;
        }

        @Override
        public ClassLoader loader() {
            return null;
        }

        @Override
        public void error(String key) {
        }

        @Override
        public void error(String key, Throwable t) {
        }

        @Override
        public void error(String key, String param, Throwable t) {
        }

        @Override
        public void error(String key, Object[] params) {
        }

        @Override
        public void error(String key, Object[] params, Throwable t) {
        }

        @Override
        public void errorString(String message) {
        }

        @Override
        public void errorString(LazyDebugString message) {
        }

        @Override
        public void errorStackTrace(String message, Throwable t) {
        }

        @Override
        public void warn(String key) {
        }

        @Override
        public void warn(String key, Object[] params) {
        }

        @Override
        public void warnString(String message) {
        }

        @Override
        public void info(String key) {
        }

        @Override
        public void info(String key, Object[] params) {
        }

        @Override
        public void debug(String key, Object[] params) {
        }

        @Override
        public void debugString(LazyDebugString message) {
        }

        @Override
        public void debugStackTrace(LazyDebugString message, Throwable t) {
        }

        @Override
        public void traceString(String message) {
        }

        @Override
        public void traceString(LazyDebugString message) {
        }

        @Override
        public boolean isTraceEnabled() {
            return false;
        }
    }
}
