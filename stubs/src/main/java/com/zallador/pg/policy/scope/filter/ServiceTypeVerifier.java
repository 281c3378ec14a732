// Stand-in for the maker's policy runtime: the rules for which scope kinds each service type allows.
package com.zallador.pg.policy.scope.filter;

import java.util.List;
import java.util.Map;

public class ServiceTypeVerifier {

    private Map<String, List<String>> serviceTypeFilterMap;

    /**
     * Service type (e.g. "REST") to the scope kinds it allows.
     */
    public void setServiceTypeFilterMap(Map<String, List<String>> serviceTypeFilterMap) {
        this.serviceTypeFilterMap = serviceTypeFilterMap;
    }
}
