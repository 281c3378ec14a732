package com.zallador.microgateway.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: writes an archive in the format the server's importer reads, an
 * APIGatewayAssets.acdl listing the assets with their dependencies and one JSON file per asset.
 */
public final class TestArchive {

    /**
     * ACDL asset entries in the order added; files are path and content pairs.
     */
    private final List<String> acdl = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();

    /** Adds an API routed straight through to the endpoint, with its policy and policy action. */
    public TestArchive routedApi(String name, String version, String endpointUri) {
        return api(name, version, "straightThroughRouting", endpointUri);
    }

    /** Adds an endpoint alias; list it before the APIs that name it as ${name}. */
    public TestArchive endpointAlias(String name, String uri) {
        // The asset is Alias.alias-<name>; APIs name it as ${name}.
        return asset("Alias", "alias-" + name, "{\"id\":\"alias-" + name + "\",\"name\":\"" + name
                + "\",\"type\":\"endpoint\",\"endPointURI\":\"" + uri + "\"}");
    }

    /** Adds an API whose one policy holds an action of the given template with an endpointUri. */
    public TestArchive api(String name, String version, String templateKey, String endpointUri) {
        String id = name + "-" + version;
        // For PetStore 1.0 the ids are PetStore-1.0, action pa-PetStore-1.0 and policy
        // pol-PetStore-1.0.
        action("pa-" + id, templateKey, endpointParameter(endpointUri));
        policy(id, "{\"stageKey\":\"routing\",\"enforcements\":[{\"enforcementObjectId\":\"pa-" + id + "\"}]}",
                "pa-" + id);
        // The API depends on its policy, which depends on its action.
        return asset("API", id, apiJson(name, version), "Policy.pol-" + id);
    }

    /**
     * Adds an API routed to the endpoint whose policy first runs an action of the given template
     * in the given stage; parameters is the action's JSON parameter list, dependencies are further
     * assets the API depends on, such as "Application.app-1".
     */
    public TestArchive securedApi(String name, String version, String endpointUri, String templateKey, String stageKey,
            String parameters, String... dependencies) {
        String id = name + "-" + version;
        action("pa-" + id, "straightThroughRouting", endpointParameter(endpointUri));
        action("pe-" + id, templateKey, parameters);
        // The enforcement stage is listed before routing, each enforcement naming its action.
        policy(id, "{\"stageKey\":\"" + stageKey + "\",\"enforcements\":[{\"enforcementObjectId\":\"pe-" + id + "\"}]},"
                + "{\"stageKey\":\"routing\",\"enforcements\":[{\"enforcementObjectId\":\"pa-" + id + "\"}]}",
                "pe-" + id, "pa-" + id);
        // The policy comes first, then the caller's dependencies.
        String[] apiDependencies = new String[dependencies.length + 1];
        apiDependencies[0] = "Policy.pol-" + id;
        System.arraycopy(dependencies, 0, apiDependencies, 1, dependencies.length);
        return asset("API", id, apiJson(name, version), apiDependencies);
    }

    /** Adds an application whose API key is kept in the password store under the given handle. */
    public TestArchive application(String id, String name, String keyHandle) {
        // One handle serves both the key mask and the access key.
        return asset("Application", id, "{\"applicationID\":\"" + id + "\",\"name\":\"" + name + "\",\"apiKeyMask\":{\"handle\":\""
                + keyHandle + "\"},\"accessTokens\":{\"apiAccessKey\":{\"apiAccessKey\":{\"handle\":\"" + keyHandle + "\"}}}}");
    }

    private static String endpointParameter(String endpointUri) {
        // The URI goes between quotes as is, so it must hold no quotes or backslashes; ${...}
        // placeholders stay text.
        return "[{\"templateKey\":\"endpointUri\",\"values\":[\"" + endpointUri + "\"]}]";
    }

    private void action(String id, String templateKey, String parameters) {
        asset("PolicyAction", id, "{\"id\":\"" + id + "\",\"names\":{\"en\":\"" + templateKey + "\"},\"templateKey\":\""
                + templateKey + "\",\"parameters\":" + parameters + "}");
    }

    /** The policy pol-{id} with the given enforcements (JSON objects) of the given actions. */
    private void policy(String id, String enforcements, String... actionIds) {
        String[] dependencies = new String[actionIds.length];
        for (int i = 0; i < actionIds.length; i++) {
            dependencies[i] = "PolicyAction." + actionIds[i];
        }
        // Action ids join to ["a","b"].
        asset("Policy", "pol-" + id, "{\"id\":\"pol-" + id + "\",\"names\":{\"en\":\"Policy " + id + "\"},\"policyActions\":[\""
                + String.join("\",\"", actionIds) + "\"],\"policyEnforcements\":[" + enforcements + "]}", dependencies);
    }

    private static String apiJson(String name, String version) {
        return "{\"id\":\"" + name + "-" + version + "\",\"apiName\":\"" + name + "\",\"apiVersion\":\"" + version
                + "\",\"apiDefinition\":{\"type\":\"rest\"},\"policies\":[\"pol-" + name + "-" + version + "\"]}";
    }

    /** Adds an asset of the given ACDL type; dependencies are asset names such as "Policy.p1". */
    public TestArchive asset(String type, String id, String json, String... dependencies) {
        // Type and id go into XML attributes as is, so they must hold no quotes or angle brackets.
        StringBuilder sb = new StringBuilder("<asset name=\"" + type + "." + id + "\" displayName=\"" + id
                + "\"><implementation.generic type=\"" + type + "\"/>");
        for (String dependency : dependencies) {
            sb.append("<dependsOn>APIGateway:").append(dependency).append("</dependsOn>");
        }
        acdl.add(sb.append("</asset>").toString());
        // A null JSON lists the asset without a file.
        if (json != null) {
            // The path is <type>/<id>.json, for example API/PetStore-1.0.json.
            files.add(new String[] { type + "/" + id + ".json", json });
        }
        return this;
    }

    public Path write(Path zip) throws IOException {
        // Closing the stream finishes the zip; it must happen before the path is used.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            zos.putNextEntry(new ZipEntry("APIGatewayAssets.acdl"));
            // runtimeVersion 10.15 matches the version the tests write to system-settings.yml.
            zos.write(("<composite xmlns=\"http://namespaces.zallador.com/acdl/1.0\" name=\"archive\" runtimeVersion=\"10.15\">"
                    + String.join("", acdl) + "</composite>").getBytes(StandardCharsets.UTF_8));
            for (String[] file : files) {
                zos.putNextEntry(new ZipEntry(file[0]));
                zos.write(file[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }
}
