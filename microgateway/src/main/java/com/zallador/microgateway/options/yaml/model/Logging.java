package com.zallador.microgateway.options.yaml.model;

/**
 * The logging section. Unset values are read as "ERROR" and "logs" by Configuration.
 */
public class Logging {
    private String level;
    private String path;

    /**
     * The level is also read straight from the environment by
     * YAMLEnvironmentVariables.getLoggingLevelEnvironment.
     */
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
