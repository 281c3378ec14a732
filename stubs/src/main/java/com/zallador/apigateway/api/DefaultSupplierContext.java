// Stand-in for the maker's gateway API model: the process-wide registry of lookup functions.
package com.zallador.apigateway.api;

import com.zallador.apigateway.api.model.GatewayEntityType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Singleton that holds the lookup functions the gateway registers at start-up: one for gateway
 * entities by id and type, one for reverse-index lookups, and suppliers for other objects keyed by
 * {@link NonGatewayEntitySupplierType}. A supplier added again under the same key replaces the
 * earlier one.
 */
public final class DefaultSupplierContext {

    private static final DefaultSupplierContext INSTANCE = new DefaultSupplierContext();

    private volatile BiFunction<String, GatewayEntityType, ?> gatewayEntityTypeSupplier;

    private volatile BiFunction<String, String, Collection<String>> reverseIndexTypeSupplier;

    private final Map<NonGatewayEntitySupplierType, Function<String, ?>> suppliers =
            new EnumMap<>(NonGatewayEntitySupplierType.class);

    private final Map<NonGatewayEntitySupplierType, BiFunction<String, String, ?>> biSuppliers =
            new EnumMap<>(NonGatewayEntitySupplierType.class);

    private DefaultSupplierContext() {
    }

    public static DefaultSupplierContext getInstance() {
        return INSTANCE;
    }

    /**
     * The function maps an entity id and its type to the entity, or null when there is none.
     */
    public void setGatewayEntityTypeSupplier(BiFunction<String, GatewayEntityType, ?> supplier) {
        this.gatewayEntityTypeSupplier = supplier;
    }

    /**
     * The function maps an index key and the name of a reverse index to the ids of the entities
     * indexed under that key.
     */
    public void setReverseIndexTypeSupplier(BiFunction<String, String, Collection<String>> supplier) {
        this.reverseIndexTypeSupplier = supplier;
    }

    public synchronized void addSupplier(NonGatewayEntitySupplierType type, Function<String, ?> supplier) {
        suppliers.put(type, supplier);
    }

    public synchronized void addSupplier(NonGatewayEntitySupplierType type, BiFunction<String, String, ?> supplier) {
        biSuppliers.put(type, supplier);
    }
}
