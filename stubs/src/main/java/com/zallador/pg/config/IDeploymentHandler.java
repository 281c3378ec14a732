// Stand-in for the maker's gateway configuration: a handler told about each deployed service.
package com.zallador.pg.config;

import com.zallador.pg.exceptions.EffectivePolicyException;
import com.zallador.pg.service.Service;

public interface IDeploymentHandler {

    void handleDeploy(Service service) throws EffectivePolicyException;
}
