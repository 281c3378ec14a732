package com.zallador.microgateway.options.yaml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.zallador.microgateway.config.extended.yaml.spec.YAMLEndpointAliasExt;
import com.zallador.microgateway.logging.MGLog;

import java.io.File;
import java.io.IOException;

/**
 * Responsible for reading the YAML configuration file.
 */
public final class ConfigurationReader {

    /**
     * This class is not meant to be instantiated; it holds only static helpers.
     */
    private ConfigurationReader() {

    }

    /**
     * A missing path or a directory is rejected before parsing; parse and alias errors are logged
     * and wrapped in a ConfigurationException.
     */
    public static YAMLConfiguration read(String filename) throws ConfigurationException {

        File configFile = new File(filename);
        if (configFile.exists() && configFile.isFile()) {
            try {
                ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
                // The default mapper fails on unknown properties, so an unknown key in the file
                // makes the read fail.
                YAMLConfiguration yaml = mapper.readValue(new File(filename), YAMLConfiguration.class);
                // apply extended endpoint alias settings
                YAMLEndpointAliasExt.applyExtraSettings(yaml, filename);
                return yaml;
            } catch (RuntimeException | IOException e) {
                MGLog.error("read failed with: "+ e);
                throw new ConfigurationException(e);
            }
        } else {
            throw new ConfigurationException("file " + filename + " not a valid configuration file");
        }
    }

    /**
     * Returns a formatted string with the YAML formatting to permit the values to be printed out.
     * @param yaml The YAML configuration object.
     * @return  the YAML representation of the configuration, or an empty string on failure.
     */
    public static String toFormattedString(YAMLConfiguration yaml) {
        // Any serialization failure gives an empty string rather than an exception.
        try {
            ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
            return mapper.writeValueAsString(yaml);
        } catch (RuntimeException | JsonProcessingException e) {
            return "";
        }
    }

    /**
     * Returns an object mapper that does not fail if unknown properties are found.
     */
    public static ObjectMapper getNoFailMapper() {
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

}
