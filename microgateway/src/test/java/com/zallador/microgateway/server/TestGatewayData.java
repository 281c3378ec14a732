package com.zallador.microgateway.server;

import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.impl.PassMan;
import com.webmethods.sc.security.passman.impl.PassManConfig;
import com.webmethods.sc.security.passman.impl.PassManFactory;
import com.zallador.apigateway.server.APIGatewayServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Test helper: fills a data folder of the API Gateway stand-in and starts it on a free port. The
 * data: API PetStore 1.0 (id api-pets) routed to a backend, the global policy "Global log",
 * application Shop (app-shop) registered for PetStore with strategy str-shop, the auth server
 * alias localAuth and the configurations errorProcessing and extended.
 */
public final class TestGatewayData {

    public static final String USER = "Administrator";
    public static final String PASSWORD = "manage";

    private TestGatewayData() {
    }

    public static APIGatewayServer start(Path data, String backendUrl) throws IOException {
        put(data, "apis/petstore.json", "{\"id\":\"api-pets\",\"apiName\":\"PetStore\",\"apiVersion\":\"1.0\","
                + "\"apiDefinition\":{\"type\":\"rest\"},\"policies\":[\"pol-pets\"]}");
        put(data, "policies/petstore.json", "{\"id\":\"pol-pets\",\"names\":{\"en\":\"PetStore policy\"},"
                + "\"policyActions\":[\"pa-pets\"],\"policyEnforcements\":[{\"stageKey\":\"routing\","
                + "\"enforcements\":[{\"enforcementObjectId\":\"pa-pets\"}]}]}");
        put(data, "policyActions/petstore.json", "{\"id\":\"pa-pets\",\"names\":{\"en\":\"Routing\"},"
                + "\"templateKey\":\"straightThroughRouting\",\"parameters\":[{\"templateKey\":\"endpointUri\","
                + "\"values\":[\"" + backendUrl + "/${sys:resource_path}\"]}]}");
        put(data, "policies/global.json", "{\"id\":\"pol-global\",\"names\":{\"en\":\"Global log\"},\"global\":true}");
        put(data, "applications/shop.json", application("app-shop", "Shop", 1000));
        put(data, "registeredApplications/shop.json", "{\"applicationId\":\"app-shop\",\"apiIds\":[\"api-pets\"],\"lastUpdated\":1000}");
        put(data, "strategies/shop.json", "{\"type\":\"JWT_HSA\",\"entityId\":\"str-shop\"}");
        put(data, "aliases/auth.json", "{\"id\":\"alias-auth\",\"name\":\"localAuth\",\"type\":\"authServerAlias\","
                + "\"localIntrospectionConfig\":{\"issuer\":\"tests\"}}");
        put(data, "configurations/errorProcessing.json", "{\"defaultErrorMessage\":\"The gateway says no\",\"sendNativeProviderFault\":true}");
        put(data, "configurations/extended.json", "{\"apiKeyHeader\":\"x-Gateway-APIKey\"}");
        return new APIGatewayServer(0, data, USER, PASSWORD);
    }

    /** The JSON of an application with strategy str-shop. */
    public static String application(String id, String name, long lastUpdated) {
        return "{\"applicationID\":\"" + id + "\",\"name\":\"" + name + "\",\"lastUpdated\":" + lastUpdated
                + ",\"authStrategyIds\":[\"str-shop\"]}";
    }

    /** Writes (or replaces) a file of the data folder. */
    public static void put(Path data, String file, String json) throws IOException {
        Files.createDirectories(data.resolve(file).getParent());
        Files.write(data.resolve(file), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the passwords by handle in the password store of an API Gateway installation, as the root dir's config/passman holds it. */
    public static void storePasswords(Path root, Map<String, String> passwords) throws Exception {
        Path passman = Files.createDirectories(root.resolve("config/passman"));
        PassManConfig config = new PassManConfig();
        config.setConfigName("gateway");
        config.setMasterPassword(null, Map.of("fileName", passman.resolve("empw.dat").toString()));
        config.setDataStore(null, Map.of("fileName", passman.resolve("txnPassStore.dat").toString()));
        PassMan store = PassManFactory.create(config);
        for (Map.Entry<String, String> password : passwords.entrySet()) {
            store.storePassword(password.getKey(), new WmSecureString(password.getValue()));
        }
    }

    public static String url(APIGatewayServer gateway) {
        return "http://127.0.0.1:" + gateway.port();
    }
}
