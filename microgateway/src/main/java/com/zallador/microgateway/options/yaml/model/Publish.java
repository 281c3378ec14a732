package com.zallador.microgateway.options.yaml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The publish section: names of the service registries to publish to. Never null, so it is always
 * written as a list.
 */
public class Publish {
    private List<String> registries = new ArrayList<>();

    /**
     * The stored list itself is returned, so adding to it changes this section directly.
     */
    public List<String> getRegistries() {
        return registries;
    }

    public void setRegistries(List<String> registries) {
        this.registries = registries == null ? new ArrayList<>() : registries;
    }
}
