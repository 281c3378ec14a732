// Stand-in for the maker's analytics runtime: the thread pool that runs the interval tasks of the analytics engine.
package com.zallador.pg.pgmen.readers;

public class DCIntervalPool extends BaseDCPool {
}
