// Stand-in for the maker's analytics runtime: the map of accumulators held under one cache key.
package com.zallador.pg.pgmen.collectors;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map of accumulators; null keys and values are not allowed.
 */
public class MacMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
