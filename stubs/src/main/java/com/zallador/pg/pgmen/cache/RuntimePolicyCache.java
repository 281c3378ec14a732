// Stand-in for the maker's analytics runtime: cache of the runtime policies per API or scope key.
package com.zallador.pg.pgmen.cache;

import com.zallador.pg.pgmen.IPolicyInfo;
import com.zallador.pg.pgmen.PolicyType;

import java.util.List;
import java.util.Set;

public interface RuntimePolicyCache {

    int getCurrentInterval();

    long getCurrentIntervalStartTime();

    void addPolicy(IPolicyInfo policyInfo);

    void removePolicy(IPolicyInfo policyInfo);

    void removePolicies(String serviceName);

    List<IPolicyInfo> getPolicies(String serviceName);

    /** @return the new interval number */
    int bumpCurrentInterval();

    IPolicyInfo getPolicyInfo(String policyName, PolicyType policyType, String apiId);

    IPolicyInfo getPolicyInfo(String policyName, PolicyType policyType, String apiId, String scope);

    Set<String> listServices();
}
