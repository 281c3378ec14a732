// Stand-in for the maker's crypto toolkit: the security provider initializer that the password manager calls once.
package com.entrust.toolkit.security.provider;

/**
 * Process-wide provider initializer. The stand-in password manager encrypts with the JDK's own
 * providers, so this only records the provider mode that was asked for.
 */
public final class Initializer {

    private static final Initializer INSTANCE = new Initializer();

    private volatile int providers;

    private Initializer() {
    }

    public static Initializer getInstance() {
        return INSTANCE;
    }

    public void setProviders(int providers) {
        this.providers = providers;
    }
}
