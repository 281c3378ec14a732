/*
 * Holds two lists of aliases, providers and auth_servers, supplied from outside. Each getter
 * returns an empty list when its field is unset. The setters store the given list itself, so later
 * changes to that list show through.
 */
package com.zallador.microgateway.config.extended.yaml.model;

import com.zallador.apigateway.api.model.alias.Alias;

import java.util.Collections;
import java.util.List;

public class SecuritySettings {
    private List<Alias> providers;

    private List<Alias> auth_servers;

    public void setProviders(List<Alias> providers) {
        this.providers = providers;
    }

    // returns an empty list instead of null
    public List<Alias> getProviders() {
        // Collections.emptyList is immutable, so adding to the result fails when nothing was set.
        return providers == null ? Collections.emptyList() : providers;
    }

    // returns an empty list instead of null
    public List<Alias> getAuth_servers() {
        return auth_servers == null ? Collections.emptyList() : auth_servers;
    }

    public void setAuth_servers(List<Alias> auth_servers) {
        this.auth_servers = auth_servers;
    }
}
