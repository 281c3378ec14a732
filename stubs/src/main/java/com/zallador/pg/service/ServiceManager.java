// Stand-in for the maker's service runtime: the manager that keeps the deployed services of one service type.
package com.zallador.pg.service;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.pg.exceptions.EffectivePolicyException;

import java.util.Collection;
import java.util.Enumeration;

/**
 * Keeps the deployed services of one service type. Services are keyed by their API id, which is
 * also the service key that the service finder returns.
 */
public interface ServiceManager {

    void add(Service service);

    /**
     * Returns the service deployed under this API id, or null.
     */
    Service get(String name);

    Collection<Service> getServices();

    /**
     * The API ids of the deployed services.
     */
    Enumeration<String> names();

    void handlePolicyEnforcementsAssociation(Service service, GatewayAPI gatewayAPI) throws EffectivePolicyException;
}
