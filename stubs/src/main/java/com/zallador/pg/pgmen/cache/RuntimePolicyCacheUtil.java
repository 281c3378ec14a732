// Stand-in for the maker's analytics runtime: list helpers shared by runtime policy cache implementations.
package com.zallador.pg.pgmen.cache;

import com.zallador.pg.pgmen.IPolicyInfo;
import com.zallador.pg.pgmen.PolicyType;

import java.util.List;
import java.util.Objects;

/**
 * Two policy infos denote the same policy when their name and policy type are equal.
 */
public final class RuntimePolicyCacheUtil {

    private RuntimePolicyCacheUtil() {
    }

    /**
     * @return the first policy of the list with the given name and type, or null when the list
     * is null or holds none
     */
    public static IPolicyInfo filterPolicyInfoList(List<IPolicyInfo> policies, String policyName, PolicyType policyType) {
        if (policies == null) {
            return null;
        }
        for (IPolicyInfo info : policies) {
            if (info != null && Objects.equals(policyName, info.getName())
                    && Objects.equals(policyType, info.getPolicyType())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Removes every entry that is the same policy as the given one.
     *
     * @return true if at least one entry was removed; false for a null list or policy
     */
    public static boolean removePolicyFromList(List<IPolicyInfo> policies, IPolicyInfo policyInfo) {
        if (policies == null || policyInfo == null) {
            return false;
        }
        return policies.removeIf(info -> info == policyInfo || (info != null
                && Objects.equals(info.getName(), policyInfo.getName())
                && Objects.equals(info.getPolicyType(), policyInfo.getPolicyType())));
    }
}
