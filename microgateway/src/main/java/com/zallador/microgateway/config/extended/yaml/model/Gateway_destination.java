/*
 * A string-to-string TreeMap whose entries iterate in sorted key order.
 */
package com.zallador.microgateway.config.extended.yaml.model;

import java.util.TreeMap;

public class Gateway_destination extends TreeMap<String, String> {

    private static final long serialVersionUID = 1190839706043474544L;
}
