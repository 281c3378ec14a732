/*
 * Builds a fixed map from each policy sequence type to the ordered stage names it runs. The map is
 * passed to the PolicySequenceFactory base class whenever an instance is made. The static block
 * fills it once, so every instance hands over the same map object.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.policy.template.PolicyActionSequenceType;
import com.zallador.apigateway.runtime.provider.policy.PolicySequenceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This factory creates sequence - stage mapping for all microgateway policy actions.
 */
public class MicrogatewayPolicySequenceFactory extends PolicySequenceFactory {
	
	private static Map<String, List<String>> stagesForPolicies = new HashMap<String, List<String>>();
	
	static {
		// Stages for the insequence key, kept in the order they are added.
		List<String> insequences = new ArrayList<String>();
		insequences.add("transport");
		insequences.add("IAM");
		insequences.add("LMT");
		insequences.add("requestPayloadProcessing");
		insequences.add("routing");

		List<String> outsequences = new ArrayList<String>();
		outsequences.add("responseProcessing");
		outsequences.add("urlRewriterProcessing");

		List<String> faultsequences = new ArrayList<String>();
		faultsequences.add("responseFaultProcessing");

		// Keys are the enum constants' toString values, so a lookup must use that same string
		// form, not the enum itself.
		stagesForPolicies.put(PolicyActionSequenceType.insequence.toString(),insequences);
		stagesForPolicies.put(PolicyActionSequenceType.outsequence.toString(),outsequences);
		stagesForPolicies.put(PolicyActionSequenceType.faultsequence.toString(),faultsequences);
	}
	
	 
	public MicrogatewayPolicySequenceFactory() {
		setSequenceAndStages(stagesForPolicies);
	}

}
