package com.zallador.microgateway.server.init;

import com.zallador.apigateway.api.model.PassmanSecret;
import com.zallador.microgateway.server.is.MicrogatewaySecretStore;

/**
 *
 * Secrets Store initializer class.
 *
 */
public final class SecretStoreInitializer {

    /**
     *
     * Private constructor.
     *
     */
    private SecretStoreInitializer() {
        // Do-Nothing
    }

    /**
     *
     * Initializes the secrets store of the deserializer.
     *
     */
    public static void initialize() {
        // Each thread gets its own store instance, created lazily on first use by the deserializer
        // on that thread.
        PassmanSecret.PassmanSecretDeserializer.secretsStore =
            ThreadLocal.withInitial(MicrogatewaySecretStore::new);
    }
}
