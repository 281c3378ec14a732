package com.zallador.microgateway.options.yaml;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.zallador.microgateway.config.extended.yaml.YAMLSettings;
import com.zallador.microgateway.logging.MGLog;

import java.io.File;
import java.io.IOException;

/**
 * Responsible for writing a YAML configuration or settings file; the counterpart of
 * ConfigurationReader.
 */
public final class ConfigurationWriter {

    /**
     * This class is not meant to be instantiated; it holds only static helpers.
     */
    private ConfigurationWriter() {

    }

    /**
     * Writes the whole settings object to the file, creating it or replacing its content. Null
     * values are written too; properties that are not serialized, such as passwords, are left
     * out.
     * @return true if written, false if writing failed (the failure is logged)
     */
    public static boolean update(String filename, YAMLSettings settings) {
        try {
            // A new YAML mapper per call, so calls share no mapper state.
            ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
            mapper.writeValue(new File(filename), settings);
            return true;
        } catch (RuntimeException | IOException e) {
            MGLog.error("write of " + filename + " failed with: " + e);
            return false;
        }
    }
}
