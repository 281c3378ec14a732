// Stand-in for the maker's API Gateway server: the assets of its data folder, their search and their export as an archive.
package com.zallador.apigateway.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The assets of the data folder: one folder per {@link Kind} with one JSON file per asset, and
 * configurations/&lt;configId&gt;.json holding each configuration as a flat map. Files are read on
 * every call, so they can be changed while the server runs.
 */
final class AssetStore {

    /** A kind of asset: its search type, its type in an archive, its folder and its id property. */
    enum Kind {
        API("api", "API", "apis", "id"),
        POLICY("policy", "Policy", "policies", "id"),
        POLICY_ACTION(null, "PolicyAction", "policyActions", "id"),
        APPLICATION("application", "Application", "applications", "applicationID"),
        ALIAS("alias", "Alias", "aliases", "id"),
        REGISTERED_APPLICATION(null, null, "registeredApplications", "applicationId"),
        STRATEGY(null, null, "strategies", "entityId"),
        PASSMAN_DATA(null, null, "passmanData", "id");

        final String searchType;
        final String acdlType;
        final String folder;
        final String idProperty;

        Kind(String searchType, String acdlType, String folder, String idProperty) {
            this.searchType = searchType;
            this.acdlType = acdlType;
            this.folder = folder;
            this.idProperty = idProperty;
        }

        static Kind ofSearchType(String type) {
            for (Kind kind : values()) {
                if (type.equals(kind.searchType)) {
                    return kind;
                }
            }
            throw new IllegalArgumentException("unknown asset type " + type);
        }
    }

    private static final String RUNTIME_VERSION = "10.15";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Path data;

    AssetStore(Path data) {
        this.data = data;
    }

    /** The assets of a kind in file name order; none when its folder is missing. */
    List<JsonNode> read(Kind kind) throws IOException {
        List<JsonNode> assets = new ArrayList<>();
        Path folder = data.resolve(kind.folder);
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                    assets.add(mapper.readTree(file.toFile()));
                }
            }
        }
        return assets;
    }

    static String id(Kind kind, JsonNode asset) {
        return asset.path(kind.idProperty).asText();
    }

    /** The configuration file's content, or null when there is none. */
    byte[] configuration(String configId) throws IOException {
        Path file = data.resolve("configurations").resolve(configId + ".json");
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** The assets of the query's types that match its scope, listed by type; policy names as a list of locale and value. */
    ObjectNode search(JsonNode query) throws IOException {
        ObjectNode result = mapper.createObjectNode();
        for (JsonNode type : query.path("types")) {
            Kind kind = Kind.ofSearchType(type.asText());
            ArrayNode found = result.putArray(type.asText());
            for (JsonNode asset : read(kind)) {
                if (matches(asset, query)) {
                    found.add(kind == Kind.POLICY ? withNameList((ObjectNode) asset) : asset);
                }
            }
        }
        return result;
    }

    private JsonNode withNameList(ObjectNode policy) {
        ArrayNode names = mapper.createArrayNode();
        policy.path("names").properties().forEach(name -> names.addObject().put("locale", name.getKey()).set("value", name.getValue()));
        return policy.set("names", names);
    }

    /**
     * Whether the asset matches the scope entries: a keyword is a regular expression on the whole
     * value; with condition "and" all entries must match, else one.
     */
    private static boolean matches(JsonNode asset, JsonNode query) {
        boolean all = "and".equals(query.path("condition").asText());
        for (JsonNode scope : query.path("scope")) {
            String value = attribute(asset, scope.path("attributeName").asText());
            boolean match = value != null && value.matches(scope.path("keyword").asText());
            if (match != all) {
                return match;
            }
        }
        return all;
    }

    /** The asset's own property, except policyScope: GLOBAL for a global policy. */
    private static String attribute(JsonNode asset, String name) {
        if (name.equals("policyScope")) {
            return asset.path("global").asBoolean() ? "GLOBAL" : null;
        }
        JsonNode value = asset.get(name);
        return value == null || value.isContainerNode() ? null : value.asText();
    }

    /**
     * The archive of the assets the query selects, as the Microgateway imports it, with what they
     * depend on: an API its policies and (includeApplications) the applications registered for
     * it, a policy its policy actions, a policy action the aliases it names as ${name}.
     */
    byte[] archive(JsonNode query) throws IOException {
        Archive archive = new Archive(query.path("includeOptions").path("includeApplications").asBoolean());
        for (JsonNode type : query.path("types")) {
            Kind kind = Kind.ofSearchType(type.asText());
            for (JsonNode asset : read(kind)) {
                if (matches(asset, query)) {
                    archive.add(kind, asset);
                }
            }
        }
        return archive.zip();
    }

    private final class Archive {

        private final boolean withApplications;
        private final Map<String, JsonNode> assets = new LinkedHashMap<>();
        private final Map<String, List<String>> dependencies = new LinkedHashMap<>();

        Archive(boolean withApplications) {
            this.withApplications = withApplications;
        }

        /** Adds the asset and what it depends on, once; its name in the archive. */
        String add(Kind kind, JsonNode asset) throws IOException {
            String name = kind.acdlType + "." + id(kind, asset);
            if (assets.putIfAbsent(name, asset) == null) {
                List<String> dependsOn = new ArrayList<>();
                dependencies.put(name, dependsOn);
                if (kind == Kind.API) {
                    dependsOn.addAll(addAll(Kind.POLICY, texts(asset.path("policies"))));
                    if (withApplications) {
                        Set<String> applications = new HashSet<>();
                        for (JsonNode registration : read(Kind.REGISTERED_APPLICATION)) {
                            if (texts(registration.path("apiIds")).contains(id(kind, asset))) {
                                applications.add(id(Kind.REGISTERED_APPLICATION, registration));
                            }
                        }
                        dependsOn.addAll(addAll(Kind.APPLICATION, applications));
                    }
                } else if (kind == Kind.POLICY) {
                    dependsOn.addAll(addAll(Kind.POLICY_ACTION, texts(asset.path("policyActions"))));
                } else if (kind == Kind.POLICY_ACTION) {
                    for (JsonNode alias : read(Kind.ALIAS)) {
                        if (asset.toString().contains("${" + alias.path("name").asText() + "}")) {
                            dependsOn.add(add(Kind.ALIAS, alias));
                        }
                    }
                }
            }
            return name;
        }

        /** Adds the assets of the kind with these ids that the data folder holds; their names. */
        private List<String> addAll(Kind kind, Collection<String> ids) throws IOException {
            List<String> names = new ArrayList<>();
            for (JsonNode asset : read(kind)) {
                if (ids.contains(id(kind, asset))) {
                    names.add(add(kind, asset));
                }
            }
            return names;
        }

        private Set<String> texts(JsonNode array) {
            Set<String> texts = new HashSet<>();
            array.forEach(text -> texts.add(text.asText()));
            return texts;
        }

        /** APIGatewayAssets.acdl listing the assets with their dependencies, and one JSON file per asset. */
        byte[] zip() throws IOException {
            StringBuilder acdl = new StringBuilder("<composite xmlns=\"http://namespaces.zallador.com/acdl/1.0\""
                    + " name=\"APIGatewayAssets\" runtimeVersion=\"" + RUNTIME_VERSION + "\">");
            for (Map.Entry<String, List<String>> asset : dependencies.entrySet()) {
                String name = asset.getKey();
                acdl.append("<asset name=\"").append(xml(name)).append("\"><implementation.generic type=\"")
                        .append(name, 0, name.indexOf('.')).append("\"/>");
                for (String dependency : asset.getValue()) {
                    acdl.append("<dependsOn>APIGateway:").append(xml(dependency)).append("</dependsOn>");
                }
                acdl.append("</asset>");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("APIGatewayAssets.acdl"));
                zip.write(acdl.append("</composite>").toString().getBytes(StandardCharsets.UTF_8));
                for (Map.Entry<String, JsonNode> asset : assets.entrySet()) {
                    zip.putNextEntry(new ZipEntry(asset.getKey() + ".json"));
                    zip.write(mapper.writeValueAsBytes(asset.getValue()));
                }
            }
            return bytes.toByteArray();
        }

        private String xml(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        }
    }
}
