package com.zallador.microgateway.options.yaml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import org.junit.jupiter.api.Test;

/**
 * Defaults of a Configuration built without a file, and the shape of the YAML template written
 * from YAMLConfiguration.
 */
class ConfigurationDefaultsTest {

    /**
     * A start without config file, or with one that leaves sections out, must not meet a null
     * where the start calls a method on the value.
     */
    @Test
    void startNeedsNoSectionOfTheConfigFile() {
        Configuration configuration = new Configuration();

        assertEquals(0, configuration.getPrimaryPort());
        assertEquals("", configuration.getKeyAlias());
        assertEquals(10, configuration.getMaxParallelConnections());
        assertFalse(configuration.getNeedClientAuth());
        assertFalse(configuration.getWantClientAuth());
        assertEquals(-1, configuration.getMaxCertPathLength());
        assertEquals("", configuration.getGatewayURL());
        assertEquals("", configuration.getGatewayDir());
        assertEquals("", configuration.getUserAuthString());
        // No archive gives an array holding one empty string, not an empty array.
        assertArrayEquals(new String[] { "" }, configuration.getArchiveFiles());
        assertFalse(configuration.isAnyDownload());
        assertTrue(configuration.getJvmOptions().isEmpty());
        assertTrue(configuration.getPublishRegistries().isEmpty());
        assertEquals(1000, configuration.getASPollingIntervalSecs());
        assertEquals(30, configuration.getASConnectionTimeoutSecs());
        assertEquals("ERROR", configuration.getLogLevel());
        assertEquals("/rest/microgateway", configuration.getAdminPath());
        assertEquals("/gateway", configuration.getBasePath());
    }

    /**
     * The environment variable names are derived from the serialised template, so unset values
     * must be written as nulls; passwords are never written.
     */
    @Test
    void templateKeepsUnsetValuesAndLeavesOutPasswords() throws Exception {
        YAMLConfiguration template = new YAMLConfiguration(false);
        // The password is set so the test proves it is left out even when it has a value.
        template.getApi_gateway().setPassword("secret");
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        // The template goes through YAML text and back, so the checks see what a written file
        // would hold.
        JsonNode root = mapper.readTree(mapper.writeValueAsString(template));

        // If the key were missing, get would return null and isNull would throw, so this also
        // requires the key to be written.
        assertTrue(root.get("ports").get("http").isNull());
        assertTrue(root.get("logging").get("level").isNull());
        // Only the key's presence is required; its value may be null.
        assertTrue(root.get("microgatewayPool").has("microgatewayPoolName"));
        assertTrue(root.get("jvm_options").get("options").isArray());
        assertTrue(root.get("api_gateway").has("user"));
        assertFalse(root.get("api_gateway").has("password"));
        assertFalse(root.get("admin_api").has("password"));
    }
}
