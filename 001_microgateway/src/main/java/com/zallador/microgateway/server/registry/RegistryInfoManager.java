package com.zallador.microgateway.server.registry;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.microgateway.server.util.ConsoleLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the service registries this Microgateway publishes to, chosen at start from
 * publish.registries. Publishing itself (through the IServiceRegistry beans "eureka" and
 * "serviceConsul") is not done yet: register only reports each selected registry.
 */
public final class RegistryInfoManager {

    private static final List<Alias> registries = new ArrayList<>();

    private RegistryInfoManager() {
    }

    public static synchronized void addAll(Collection<Alias> registryAliases) {
        registries.addAll(registryAliases);
    }

    /**
     * Runs on its own thread at start.
     */
    public static synchronized void register() {
        for (Alias registry : registries) {
            ConsoleLog.outWithWarningPrefix("Service registry \"" + registry.getName() + "\": publishing is not supported yet");
        }
    }

    /**
     * Runs at shutdown, possibly twice; forgets the selected registries.
     */
    public static synchronized void deregister() {
        registries.clear();
    }
}
