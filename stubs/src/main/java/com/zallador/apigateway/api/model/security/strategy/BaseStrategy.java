// Stand-in for the maker's gateway API model: the base of the authentication strategies.
package com.zallador.apigateway.api.model.security.strategy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.apigateway.api.model.GatewayEntity;

import java.util.EnumMap;
import java.util.Map;

/**
 * An authentication strategy, stored by its entity id. JSON is read polymorphically: the "type"
 * property names an {@link AuthStrategy.Type}, and the class registered for that type with
 * {@link StrategySerializer#setSubClassMap} is built. JSON: {@code {"type": "JWT_HSA", "entityId": "..."}}.
 *
 * @param <P> the parameters a concrete strategy is configured with
 * @param <R> the result a concrete strategy produces
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonTypeIdResolver(BaseStrategy.StrategySerializer.class)
public abstract class BaseStrategy<P, R> implements AuthStrategy, GatewayEntity {

    private String entityId;

    private DefaultSupplierContext supplierContext;

    @Override
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * The context the strategy looks related entities up in.
     */
    @JsonIgnore
    public void setSupplierContext(DefaultSupplierContext supplierContext) {
        this.supplierContext = supplierContext;
    }

    /**
     * Maps strategy types to the classes that implement them, both ways, for reading and writing
     * the "type" property. A type without a registered class cannot be read.
     */
    public static class StrategySerializer extends TypeIdResolverBase {

        private static final Map<AuthStrategy.Type, Class<? extends BaseStrategy>> SUB_CLASSES =
                new EnumMap<>(AuthStrategy.Type.class);

        /**
         * Registers the class built for a strategy type; a later call for the same type replaces it.
         */
        public static void setSubClassMap(AuthStrategy.Type type, Class<? extends BaseStrategy> subClass) {
            synchronized (SUB_CLASSES) {
                SUB_CLASSES.put(type, subClass);
            }
        }

        @Override
        public String idFromValue(Object value) {
            return value == null ? null : idFromValueAndType(value, value.getClass());
        }

        @Override
        public String idFromValueAndType(Object value, Class<?> suggestedType) {
            synchronized (SUB_CLASSES) {
                for (Map.Entry<AuthStrategy.Type, Class<? extends BaseStrategy>> entry : SUB_CLASSES.entrySet()) {
                    if (entry.getValue() == suggestedType) {
                        return entry.getKey().name();
                    }
                }
            }
            return null;
        }

        /**
         * The registered class for the type name, or null for an unknown or unregistered type.
         */
        @Override
        public JavaType typeFromId(DatabindContext context, String id) {
            Class<? extends BaseStrategy> subClass;
            synchronized (SUB_CLASSES) {
                subClass = SUB_CLASSES.get(typeOf(id));
            }
            return subClass == null ? null : context.constructType(subClass);
        }

        @Override
        public JsonTypeInfo.Id getMechanism() {
            return JsonTypeInfo.Id.CUSTOM;
        }

        private static AuthStrategy.Type typeOf(String id) {
            for (AuthStrategy.Type type : AuthStrategy.Type.values()) {
                if (type.name().equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }
}
