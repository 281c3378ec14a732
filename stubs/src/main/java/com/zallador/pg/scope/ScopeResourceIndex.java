// Stand-in for the maker's policy scopes: an API scope with the policies enforced on it.
package com.zallador.pg.scope;

public interface ScopeResourceIndex {

    ScopeInformation getScope();

    boolean containsPolicy(String policyId);
}
