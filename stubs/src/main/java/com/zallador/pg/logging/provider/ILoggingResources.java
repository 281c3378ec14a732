// Stand-in for the maker's logging framework: a facility's logger and message bundle.
package com.zallador.pg.logging.provider;

public interface ILoggingResources {

    ILogger logger();

    String getLocalizedMessage(String key, Object[] params);

    /**
     * The message for a key that takes no parameters.
     */
    default String getLocalizedMessage(String key) {
        return getLocalizedMessage(key, new Object[0]);
    }

    String bundleName();

    ClassLoader loader();
}
