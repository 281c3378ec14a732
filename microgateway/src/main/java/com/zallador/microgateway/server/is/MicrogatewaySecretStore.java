package com.zallador.microgateway.server.is;

import com.zallador.apigateway.api.model.alias.SecretsStore;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.security.IPasswordManager;

/**
 * The Class MicrogatewaySecretStore.
 */
public class MicrogatewaySecretStore implements SecretsStore {

    /* (non-Javadoc)
     * @see com.zallador.apigateway.api.model.alias.SecretsStore#getReader()
     */
    @Override
    public SecretsStore.Reader getReader() {
        // Any failure reading the password, including a missing one, yields an empty string, so
        // callers cannot tell an absent secret from an empty one.
        return (h) -> {
            final IPasswordManager passwordManager = (IPasswordManager) ConfigProvider.getInstance().getBeanProvider().getBean("passman");
            String pwd = null;
            try {
                pwd = passwordManager.retrievePassword(h);
            } catch (final Exception e) {
            }

            return pwd == null ? "" : pwd;
        };
    }

    /* (non-Javadoc)
     * @see com.zallador.apigateway.api.model.alias.SecretsStore#getWriter()
     */
    @Override
    public SecretsStore.Writer getWriter() {
        // Writes are ignored here, so secrets cannot be stored through this store.
        return (p, h) -> {
            // Not to be used in micro gateway imple
        };
    }

    /* (non-Javadoc)
     * @see com.zallador.apigateway.api.model.alias.SecretsStore#getCleaner()
     */
    @Override
    public SecretsStore.Cleaner getCleaner() {
        // Cleaning is likewise a no-op.
        return (h) -> {
            // Not to be used in micro gateway imple
        };
    }

}
