// Stand-in for the maker's analytics runtime: the queue that takes collected metrics.
package com.zallador.pg.pgmen;

/**
 * Marker type of the metric queue bean; the project only stores it.
 */
public interface IMetricQueue {
}
