// Stand-in for the maker's policy enforcement library: locates the finders that identify the calling application.
package com.zallador.pg.mediators.enforce.appfinders;

public interface IRootAppFinderFinder {

    void init();
}
