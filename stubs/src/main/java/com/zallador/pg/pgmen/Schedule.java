// Stand-in for the maker's analytics runtime: the notification schedule of a policy action.
package com.zallador.pg.pgmen;

/**
 * Schedule handed to the interval notification cache; the project only passes it on.
 */
public interface Schedule {
}
