package com.zallador.microgateway.acdl;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.microgateway.server.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper methods for merging custom and default settings.
 *
 */
public final class SystemSettingsHandling {

    private SystemSettingsHandling() {
    }

    /**
     * Merges the non-empty current properties into the given properties.
     * 
     * @param currentProperties
     * @param properties
     */
    public static void merge(Map<String, String> currentProperties, Map<String, String> properties) {
        removeEmptyValues(currentProperties);
        properties.putAll(currentProperties);
    }

    /**
     * Merges the custom aliases into the system aliases, replacing system aliases that are the same.
     * 
     * @param customAliases
     * @param systemAliases
     */
    public static <T extends Alias> void merge(List<T> customAliases, List<T> systemAliases) {
        if (customAliases != null && customAliases.isEmpty() == false) {

            if (systemAliases.isEmpty()) {
                systemAliases.addAll(customAliases);
            } else {
                systemAliases.removeIf(alias -> customAliases.stream().anyMatch(a -> a.isSame(alias)));
                systemAliases.addAll(customAliases);
            }
        }
    }

    /**
     * Remove key/value pairs that have an empty value.
     * 
     * @param properties
     */
    private static void removeEmptyValues(Map<String, String> properties) {
        // Keys are collected first because removing them while iterating the entry set would throw
        // ConcurrentModificationException.
        List<String> removingKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (Strings.isEmpty(entry.getValue())) {
                removingKeys.add(entry.getKey());
            }
        }

        for (String removingKey : removingKeys) {
            properties.remove(removingKey);
        }
    }

}
