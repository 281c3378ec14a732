/*
 * Reads endpoint alias URIs from a separate YAML file and merges them into the aliases of a loaded
 * YAMLConfiguration. applyExtraSettings creates a throwaway instance, whose getAliasUris parses
 * the file with Jackson into this same class. Only entries with a non-empty uri are kept, keyed by
 * alias name. Each URI then overwrites the endpoint URI of an existing EndpointAlias of that name,
 * or creates a new endpoint alias when the name is absent. Aliases of other types are left
 * untouched. A parse failure is logged and yields an empty map, so the configuration is not
 * changed.
 */
package com.zallador.microgateway.config.extended.yaml.spec;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.yaml.YAMLConfiguration;
import com.zallador.microgateway.server.util.Strings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class YAMLEndpointAliasExt {

    private Map<String, EndpointAliasExt> aliases;

    public YAMLEndpointAliasExt() {
        // start with an empty map
        this.aliases = new HashMap<>();
    }

    public Map<String, EndpointAliasExt> getAliases() {
        return aliases;
    }

    public void setAliases(Map<String, EndpointAliasExt> aliases) {
        this.aliases = aliases;
    }

    private Map<String, String> getAliasUris(String filename) {
        Map<String, String> aliasUriMap = new HashMap<>();

        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        // Top-level keys other than aliases, and unknown fields inside an entry, are skipped
        // instead of failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            YAMLEndpointAliasExt aliasExt = mapper.readValue(new File(filename), YAMLEndpointAliasExt.class);
            for (Map.Entry<String, EndpointAliasExt> entry: aliasExt.getAliases().entrySet()) {
                String uri = entry.getValue().getUri();
                if (Strings.isNonEmpty(uri))
                    aliasUriMap.put(entry.getKey(), uri);
            }
        } catch (Exception ignore) {
            // Any failure, such as a missing file or malformed YAML, is only logged; the URIs
            // collected before it are still returned.
            MGLog.error("ignore unexpected exception: " + ignore);
        }

        return aliasUriMap;
    }

    public static void applyExtraSettings(YAMLConfiguration yaml, String filename) {
        YAMLEndpointAliasExt aliasExt = new YAMLEndpointAliasExt();
        Map<String, String> uriMap = aliasExt.getAliasUris(filename);

        MGLog.trace("start with uriMap: " + uriMap);
        if (!uriMap.isEmpty()) {
            for (Map.Entry<String, String> uriEntry: uriMap.entrySet()) {
                Map<String, Alias> aliases = yaml.getAliases();
                Alias alias = aliases.get(uriEntry.getKey());
                MGLog.trace("check for present alias: " + alias + " for: " + uriEntry.getKey() + ", value: " + uriEntry.getValue());

                if (alias instanceof EndpointAlias) {
                    EndpointAlias endpointAlias = (EndpointAlias)alias;
                    endpointAlias.setEndPointURI(uriEntry.getValue());
                } else {
                    // A non-null alias of another type under the same name is kept as is, and the
                    // URI from the file is dropped.
                    if (alias == null) {
                        // create a new entry
                        EndpointAlias endpointAlias = new EndpointAlias();
                        endpointAlias.setType(AliasType.endpoint.toString());
                        endpointAlias.setName(uriEntry.getKey());
                        endpointAlias.setEndPointURI(uriEntry.getValue());
                        aliases.put(uriEntry.getKey(), endpointAlias);
                    }
                }
            }
        }
    }
}
