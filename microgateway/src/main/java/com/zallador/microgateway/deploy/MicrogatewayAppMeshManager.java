/*
 * Reports that there are no app mesh configurations. getAll returns a new empty list on each call,
 * and getDeploymentAPIMap returns null, which callers must handle.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.appmesh.AppMeshConfiguration;
import com.zallador.apigateway.api.model.appmesh.DeploymentAPIMap;
import com.zallador.apigateway.api.model.appmesh.IAppMeshManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub implementation without app mesh configurations
 */
public class MicrogatewayAppMeshManager implements IAppMeshManager {

	public List<AppMeshConfiguration> getAll() {
		
		return new ArrayList<>();
	}

	public DeploymentAPIMap getDeploymentAPIMap() {
		
		return null;
	}
}
