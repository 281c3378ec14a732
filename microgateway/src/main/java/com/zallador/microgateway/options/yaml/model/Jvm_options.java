package com.zallador.microgateway.options.yaml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The jvm_options section: options for the server's JVM. Never null, so it is always written as a
 * list.
 */
public class Jvm_options {
    private List<String> options = new ArrayList<>();

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        // An explicit null becomes an empty list; a given list is stored as is, not copied.
        this.options = options == null ? new ArrayList<>() : options;
    }
}
