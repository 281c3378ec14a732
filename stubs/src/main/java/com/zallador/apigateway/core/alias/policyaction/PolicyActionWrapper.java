// Stand-in for the maker's alias runtime: a policy action copy on which alias references are replaced.
package com.zallador.apigateway.core.alias.policyaction;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;
import com.zallador.pg.alias.IAliasReplaceable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A policy action that alias replacement may change: a field-by-field copy of the given action, so
 * the original stays as deployed.
 */
public class PolicyActionWrapper extends PolicyAction implements IAliasReplaceable {

    /** An alias reference in a parameter value: ${aliasName}. */
    private static final Pattern ALIAS_REFERENCE = Pattern.compile("\\$\\{[^}]+\\}");

    /** Returns the action itself when it already is a wrapper, otherwise a copy of it. */
    public static PolicyActionWrapper getInstance(PolicyAction policyAction) {
        if (policyAction instanceof PolicyActionWrapper) {
            return (PolicyActionWrapper) policyAction;
        }
        PolicyActionWrapper wrapper = new PolicyActionWrapper();
        for (Class<?> c = PolicyAction.class; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(wrapper, field.get(policyAction));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot copy policy action field " + field.getName(), e);
                }
            }
        }
        return wrapper;
    }

    /** True when a parameter value, at any nesting depth, contains an alias reference. */
    @JsonIgnore
    public boolean isAliasPresent() {
        return containsAliasReference(getParameters());
    }

    private static boolean containsAliasReference(List<PolicyActionParameter> parameters) {
        if (parameters == null) {
            return false;
        }
        for (PolicyActionParameter parameter : parameters) {
            if (parameter == null) {
                continue;
            }
            List<String> values = parameter.getValues();
            if (values != null) {
                for (String value : values) {
                    if (value != null && ALIAS_REFERENCE.matcher(value).find()) {
                        return true;
                    }
                }
            }
            if (containsAliasReference(parameter.getParameters())) {
                return true;
            }
        }
        return false;
    }
}
