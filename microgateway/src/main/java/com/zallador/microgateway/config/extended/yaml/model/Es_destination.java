/*
 * A plain TreeMap of string keys to string values, iterated in sorted key order.
 */
package com.zallador.microgateway.config.extended.yaml.model;

import java.util.TreeMap;

public class Es_destination extends TreeMap<String, String> {

    private static final long serialVersionUID = 2459856917548797643L;
}
