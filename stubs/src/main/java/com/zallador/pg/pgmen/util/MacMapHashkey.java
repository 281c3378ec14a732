// Stand-in for the maker's analytics runtime: the key of one accumulator inside a metric accumulator map.
package com.zallador.pg.pgmen.util;

/**
 * Map key; implementations supply equals and hashCode.
 */
public interface MacMapHashkey {
}
