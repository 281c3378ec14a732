// Stand-in for the maker's analytics runtime: a unit of work processed by the data collection pools.
package com.zallador.pg.pgmen.processors;

/**
 * Element type of the data collection work queues; the project only names it.
 */
public interface DCProcessor {
}
