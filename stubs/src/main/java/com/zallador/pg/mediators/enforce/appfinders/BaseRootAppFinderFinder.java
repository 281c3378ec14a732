// Stand-in for the maker's policy enforcement library: the default locator of application finders.
package com.zallador.pg.mediators.enforce.appfinders;

public class BaseRootAppFinderFinder implements IRootAppFinderFinder {

    /**
     * Application identification is not rebuilt, so there is nothing to set up.
     */
    @Override
    public void init() {
    }
}
