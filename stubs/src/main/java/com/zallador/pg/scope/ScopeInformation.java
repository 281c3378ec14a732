// Stand-in for the maker's policy scopes: one resource of an API scope and the operations it covers.
package com.zallador.pg.scope;

import java.util.List;

public interface ScopeInformation {

    /**
     * The name of the API scope.
     */
    String getName();

    String getResourcePath();

    /**
     * The HTTP methods of the resource that belong to the scope.
     */
    List<String> getSupportedOperations();
}
