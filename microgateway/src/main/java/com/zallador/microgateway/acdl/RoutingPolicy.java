/*
 * Rewrites an API's routing endpoints when an endpoint's path is only the resource-path variable,
 * putting the API's base path in front of that variable. updateRoutingEndpoint does nothing
 * without a routing action or with an empty base path. Otherwise it walks the action's parameters
 * recursively and replaces the values of each endpointUri parameter in place.
 */
package com.zallador.microgateway.acdl;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.pg.utils.ApiUtils;
import com.zallador.pg.utils.Strings;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RoutingPolicy {

	private GatewayAPI gatewayAPI;
	private PolicyAction routingPolicyAction;	
	
	public RoutingPolicy(GatewayAPI gatewayAPI, PolicyAction routingPolicyAction) {
		super();
		this.gatewayAPI = gatewayAPI;
		this.routingPolicyAction = routingPolicyAction;
	}
	
	public void updateRoutingEndpoint() {
		if (routingPolicyAction != null) {	
			String basePath = ApiUtils.getBasePathFromAPI(gatewayAPI);
			MGLog.trace("Routing policy to consider: basePath: " +  basePath);
			
			if (basePath.isEmpty()== false) {
				List<PolicyActionParameter> parameters = routingPolicyAction.getParameters();
				locatePolicyParameters(parameters, basePath);
			}
		}
	}
	
	/**
	 * Recursion reaches nested parameters at any depth, including children of an endpointUri
	 * parameter. The values list is replaced with a new list, not edited.
	 */
	private void locatePolicyParameters(List<PolicyActionParameter> parameters, String basePath) {

		for (PolicyActionParameter parameter : parameters) {
			if (parameter.getTemplateKey().equals("endpointUri")) {
				List<String> endpoints = parameter.getValues();
				List<String> newEndpoints = new ArrayList<String>();
				for( String endpoint : endpoints) {
					String newEndpoint = updateRoutingEndpoint(endpoint, basePath);
					newEndpoints.add(newEndpoint);
				} 
				parameter.setValues(newEndpoints);
			}	
			List<PolicyActionParameter> subParameters = parameter.getParameters();
			if (subParameters != null && subParameters.isEmpty() == false) {	
				locatePolicyParameters(subParameters, basePath);
			}
		}		
	}
	
	/**
	 * Slashes are cut before comparing, so only a path that is exactly the variable qualifies.
	 * Example: path /${sys:resource_path} with base path petstore becomes
	 * /petstore/${sys:resource_path} on the same scheme, host and port. A path of
	 * /v1/${sys:resource_path} is kept. An endpoint that fails to parse is returned unchanged.
	 */
	private String updateRoutingEndpoint(String endpoint, String basePath) {
		String newEndpoint = endpoint;
		try {
			URL url = new URL(endpoint);
			String resultingPath = Strings.cutLeadingAndTrailingSlashes(url.getPath());
			
			if ("${sys:resource_path}".equals(resultingPath)) {				
				// Everything before the first occurrence, including the slash after the authority,
				// is kept.
				int off = endpoint.indexOf("${sys:resource_path}");
				newEndpoint = endpoint.substring(0,  off) + basePath + "/" + "${sys:resource_path}";							
			}
		} catch(Exception e) {
			MGLog.trace("unexpected exception: " + e);
		}
		MGLog.trace("newEndpoint: " + newEndpoint);
		return newEndpoint;
	}
}
