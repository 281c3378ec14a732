// Stand-in for the maker's analytics runtime: configuration helpers for resource- and method-scoped policies.
package com.zallador.pg.pgmen.config;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.pgmen.IPolicyInfo;
import com.zallador.pg.pgmen.RuntimeScope;
import com.zallador.pg.pgmen.cache.PgMenCacheFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Scope keys have the form {@code <apiId>#<resource>#<method>}: the API id up to the first
 * '#', the method after the last '#', the resource in between.
 */
public final class BaseConfigManager {

    private static final char SEPARATOR = '#';
    private static final String CACHE_FACTORY_BEAN = "ehCacheFactory";

    private BaseConfigManager() {
    }

    /** @return the method part of the scope key, or null when the key has no such part */
    public static String getMethodFromScopeKey(String scopeKey) {
        if (scopeKey == null) {
            return null;
        }
        int first = scopeKey.indexOf(SEPARATOR);
        int last = scopeKey.lastIndexOf(SEPARATOR);
        return first < 0 || first == last ? null : scopeKey.substring(last + 1);
    }

    /** @return the resource part of the scope key, or null when the key has no such part */
    public static String getResourceFromScopeKey(String scopeKey) {
        if (scopeKey == null) {
            return null;
        }
        int first = scopeKey.indexOf(SEPARATOR);
        int last = scopeKey.lastIndexOf(SEPARATOR);
        return first < 0 || first == last ? null : scopeKey.substring(first + 1, last);
    }

    /**
     * Collects the policies filed in the runtime policy cache (the "ehCacheFactory" bean's control
     * cache) under the scope key of the given scope of the API.
     *
     * @return a new list, empty when no cache is available or nothing is filed
     */
    public static List<IPolicyInfo> collectScopedPolicies(String apiId, RuntimeScope scope) {
        List<IPolicyInfo> policies = new ArrayList<>();
        if (apiId == null || scope == null) {
            return policies;
        }
        Object factory = ConfigProvider.getInstance().getBeanProvider().getBean(CACHE_FACTORY_BEAN);
        if (factory instanceof PgMenCacheFactory) {
            String scopeKey = apiId + SEPARATOR + nonNull(scope.getResource()) + SEPARATOR + nonNull(scope.getMethod());
            policies.addAll(((PgMenCacheFactory) factory).getControlCache().getPolicies(scopeKey));
        }
        return policies;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
