/*
 * Looks up the policy handler for an API type in a static map filled once at class load. The map
 * holds a single RestAPIPolicyHandler under the key rest, so any other type gives null.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.runtime.provider.service.rest.RestAPIPolicyHandler;
import com.zallador.pg.policy.association.IAPIPolicyHandler;

import java.util.HashMap;
import java.util.Map;

public class PolicyHandlers {

	private static final Map<String,IAPIPolicyHandler> policyHandlers;

	static {
		policyHandlers = new HashMap<String,IAPIPolicyHandler>();
		policyHandlers.put("rest", new RestAPIPolicyHandler());
	}

	
	public IAPIPolicyHandler getPolicyHandler(String type) {
		return policyHandlers.get(type);
	}
}
