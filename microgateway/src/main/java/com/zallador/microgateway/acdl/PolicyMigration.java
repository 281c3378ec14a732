/*
 * Gives a global policy whose scope has no conditions a default scope condition. The condition is
 * parsed with Jackson from a fixed JSON text that filters on HTTP method and sets GET, POST, PUT,
 * DELETE, PATCH and HEAD to true. Non-global policies, policies with a null scope and scopes that
 * already hold conditions are left unchanged.
 */
package com.zallador.microgateway.acdl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.scope.Scope;
import com.zallador.apigateway.api.model.policy.scope.ScopeCondition;
import com.zallador.microgateway.logging.MGLog;

import java.util.ArrayList;
import java.util.List;

public final class PolicyMigration {
	
	/**
	 * JSON form of one ScopeCondition. If readValue cannot bind it, the JsonProcessingException
	 * leaves transform before the scope is touched.
	 */
	private static final String DEFAULT_SCOPE_CONDITION =
			"{" +
			"\"filterType\": \"HTTP_METHOD\"," +
			"\"attributes\": [" +
			"  {" +			
			"    \"attributeName\": \"GET\"," +
			"    \"value\": \"true\"" +
			"  }," +
			"  {" +			
			"    \"attributeName\": \"POST\"," +
			"    \"value\": \"true\"" +
			"  }," +
			"  {" +			
			"    \"attributeName\": \"PUT\"," +
			"    \"value\": \"true\"" +
			"  }," +
			"  {" +			
			"    \"attributeName\": \"DELETE\"," +
			"    \"value\": \"true\"" +
			"  }," +
			"  {" +			
			"    \"attributeName\": \"PATCH\"," +
			"    \"value\": \"true\"" +
			"  }," +
			"  {" +			
			"    \"attributeName\": \"HEAD\"," +
			"    \"value\": \"true\"" +
			"  }" +
			"  ]" +
			"}";

	public void transform(Policy policy) throws JsonProcessingException {		
		MGLog.trace("policy: " + policy.getId() + ", global: " + policy.isGlobal());
		if (policy.isGlobal()) {
			Scope scope = policy.getScope();
			if (scope != null) {
				List<ScopeCondition> scopeConditions = scope.getScopeConditions();
				if (scopeConditions == null || scopeConditions.isEmpty()) {
					MGLog.trace("set initial ScopeCondition");
					
					ObjectMapper mapper = new ObjectMapper();
					ScopeCondition scopeCondition = mapper.readValue(DEFAULT_SCOPE_CONDITION, ScopeCondition.class);
					// A fresh mutable list replaces the null or empty one, so the scope ends with
					// exactly this one condition.
					scopeConditions = new ArrayList<ScopeCondition>();
					scopeConditions.add(scopeCondition);
					scope.setScopeConditions(scopeConditions);
				}
			}
		}
	}
}
