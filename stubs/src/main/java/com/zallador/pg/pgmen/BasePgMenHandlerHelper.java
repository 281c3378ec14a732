// Stand-in for the maker's analytics runtime: helper that hands out invocation ids for request events.
package com.zallador.pg.pgmen;

import java.util.UUID;

public final class BasePgMenHandlerHelper {

    private BasePgMenHandlerHelper() {
    }

    /**
     * @return a new random UUID string identifying one API invocation
     */
    public static String getInvocationId() {
        return UUID.randomUUID().toString();
    }
}
