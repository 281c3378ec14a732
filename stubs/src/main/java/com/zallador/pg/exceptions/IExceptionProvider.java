// Stand-in for the maker's gateway exceptions: builds typed runtime exceptions from message keys.
package com.zallador.pg.exceptions;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.beans.IBeanProvider;

/**
 * Creates the exception of a given type with the localized message of a key. The provider in use
 * is the bean "exceptionProvider".
 *
 * @param <T> the exception type the provider stands for
 */
public interface IExceptionProvider<T extends RuntimeException> {

    enum ExceptionType {
        POLICY_VOILATION_EXCEPTION,
        REJECTED_REQUEST_EXCEPTION,
        POLICY_CREATION_EXCEPTION,
        POLICY_EXPRESSION_EXCEPTION
    }

    RuntimeException getException(ExceptionType type, String bundleName, String key, Object[] params,
            ClassLoader loader);

    /**
     * The registered provider; without one (no bean provider yet, or no such bean) the exception
     * is a plain RuntimeException carrying the key.
     */
    static IExceptionProvider<?> inst() {
        IBeanProvider beans = ConfigProvider.getInstance().getBeanProvider();
        Object provider = beans == null ? null : beans.getBean("exceptionProvider");
        if (provider instanceof IExceptionProvider) {
            return (IExceptionProvider<?>) provider;
        }
        return (type, bundleName, key, params, loader) -> new RuntimeException(key);
    }
}
