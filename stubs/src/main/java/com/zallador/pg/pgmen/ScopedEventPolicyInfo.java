// Stand-in for the maker's analytics runtime: a policy info scoped to a resource or method of an API.
package com.zallador.pg.pgmen;

public interface ScopedEventPolicyInfo extends IPolicyInfo {

    /**
     * @return the key under which the scoped policy is filed instead of its API id
     */
    String getScopeKey();
}
