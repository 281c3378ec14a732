package com.zallador.microgateway.server.registry;

import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts the service_registries settings between the YAML form, a map keyed by registry name,
 * and the alias list form; the service registry counterpart of AliasSettings.
 */
public final class ServiceInfoManager {

    private ServiceInfoManager() {
    }

    /**
     * Copies each map key into its registry's name and returns the registries.
     */
    public static List<ServiceRegistryModel> getServiceRegistryListFromMap(Map<String, ServiceRegistryModel> registryMap) {
        // The map's own model objects are renamed in place and returned in the map's iteration
        // order.
        List<ServiceRegistryModel> registries = new ArrayList<>();
        for (Map.Entry<String, ServiceRegistryModel> registryEntry : registryMap.entrySet()) {
            ServiceRegistryModel registry = registryEntry.getValue();
            registry.setName(registryEntry.getKey());
            registries.add(registry);
        }
        return registries;
    }

    /**
     * Keys the registries by name; of two with the same name the last one wins.
     */
    public static Map<String, ServiceRegistryModel> getServiceRegistryMapFromList(List<ServiceRegistryModel> registries) {
        Map<String, ServiceRegistryModel> registryMap = new HashMap<>();
        for (ServiceRegistryModel registry : registries) {
            // A null name becomes a null key, which HashMap accepts.
            registryMap.put(registry.getName(), registry);
        }
        return registryMap;
    }

    /**
     * Rejects a registry without a name; copies each key into its registry's name and gives a
     * registry without a type the type serviceRegistryAlias, so it is later sorted as a registry
     * and not as a plain alias.
     */
    public static void validateServiceRegistryMap(Map<String, ServiceRegistryModel> registryMap) {
        for (Map.Entry<String, ServiceRegistryModel> registryEntry : registryMap.entrySet()) {
            // The first entry with an empty key throws; entries visited before it have already
            // been renamed and typed.
            if (Strings.isEmpty(registryEntry.getKey())) {
                throw new MicrogatewayRuntimeException("Service registry without name not permitted");
            }
            ServiceRegistryModel registry = registryEntry.getValue();
            registry.setName(registryEntry.getKey());
            // An existing type, even a different one, is kept.
            if (registry.getType() == null) {
                registry.setType(AliasType.serviceRegistryAlias.toString());
            }
        }
    }
}
