// Stand-in for the maker's gateway API model: access to secrets kept outside the model objects.
package com.zallador.apigateway.api.model.alias;

/**
 * Reads, writes and removes secrets by their password-manager handle.
 */
public interface SecretsStore {

    Reader getReader();

    Writer getWriter();

    Cleaner getCleaner();

    /**
     * Returns the clear secret stored under a handle.
     */
    @FunctionalInterface
    interface Reader {
        String readSecret(String handle);
    }

    /**
     * Stores a clear secret under a handle.
     */
    @FunctionalInterface
    interface Writer {
        void writeSecret(String secret, String handle);
    }

    /**
     * Removes the secret stored under a handle.
     */
    @FunctionalInterface
    interface Cleaner {
        void cleanSecret(String handle);
    }
}
