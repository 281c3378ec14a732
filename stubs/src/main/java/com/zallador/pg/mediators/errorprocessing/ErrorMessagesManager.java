// Stand-in for the maker's error-processing library: the shared registry of error message factories by format.
package com.zallador.pg.mediators.errorprocessing;

import com.zallador.pg.mediators.errorprocessing.factory.IErrorMessageFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per process. Factories are registered under a format key such as "text", "xml"
 * or "json".
 */
public final class ErrorMessagesManager {

    private static final ErrorMessagesManager INSTANCE = new ErrorMessagesManager();

    private final Map<String, IErrorMessageFactory> errorMessageFactories = new ConcurrentHashMap<>();

    private ErrorMessagesManager() {
    }

    public static ErrorMessagesManager getInstance() {
        return INSTANCE;
    }

    /**
     * The live registry; callers add factories to it directly.
     */
    public Map<String, IErrorMessageFactory> getErrorMessageFactories() {
        return errorMessageFactories;
    }
}
