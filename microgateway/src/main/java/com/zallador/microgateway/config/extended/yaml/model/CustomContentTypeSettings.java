/*
 * Holds string settings in a TreeMap, so keys stay in sorted order; no behaviour is added.
 */
package com.zallador.microgateway.config.extended.yaml.model;

import java.util.TreeMap;

public class CustomContentTypeSettings extends TreeMap<String, String> {

    private static final long serialVersionUID = 1190839706043474544L;
}
