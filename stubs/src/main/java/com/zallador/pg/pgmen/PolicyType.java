// Stand-in for the maker's analytics runtime: the type of a runtime policy, used as a lookup criterion.
package com.zallador.pg.pgmen;

/**
 * Policy type token. The project only passes values through; they are compared with equals.
 */
public interface PolicyType {
}
