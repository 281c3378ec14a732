/*
 * Maps policy action names to the delegator that handles them, and tells whether a name is a
 * routing action. getPoliciesAndType builds the map on its first call through the two put helpers.
 * These helpers write straight into the static field, so they work only after that field has been
 * set. Most names map to the synapse delegator, logInvocation maps to NoDelegator and
 * webServiceSecurityPolicy maps to rampart.
 */
package com.zallador.microgateway.deploy;

import java.util.HashMap;
import java.util.Map;

public final class PoliciesAndType {
	
    public static final String SYNAPSE_DELEGATOR = "synapse";
    public static final String RAMPART_DELEGATOR = "rampart";
	public static final String NO_DELEGATOR = "NoDelegator";    
	
    public static final String STRAIGHT_THROUGH_ROUTING = "straightThroughRouting";
    public static final String CONTENT_BASED_ROUTING = "contentBasedRouting";
    public static final String CONTEXT_BASED_ROUTING = "contextBasedRouting";
    public static final String LOAD_BALANCER_ROUTING = "loadBalancerRouting";
    public static final String DYNAMIC_ROUTING = "dynamicRouting";
    
    public static final String ROUTING_ENDPOINT_PARAMETER = "endpointUri";
    public static final String ROUTING_DYNENDPOINT_PARAMETER = "dynEndpointUri";

	private PoliciesAndType() {
		
	}
	
	private static Map<String, String> policiesAndType = null;

	/**
	 * @return the policy names mapped to their delegator type
	 */
	public static Map<String, String> getPoliciesAndType() {
		if ( policiesAndType == null ) {
			// Created only once, and every later call returns this same mutable map, so a change
			// one caller makes is seen by all callers.
			policiesAndType = new HashMap<String, String>();
			
			put( "basicAuthentication" );
			put( STRAIGHT_THROUGH_ROUTING );
			put( "jmsRouting" );
			put( "jmsProperties" );
			put( CONTENT_BASED_ROUTING );
			put( CONTEXT_BASED_ROUTING );
			put( LOAD_BALANCER_ROUTING );
			put( DYNAMIC_ROUTING );
			put( "evaluatePolicy" );
			put( "entryProtocolPolicy" ); 
			put( "requireJMS" );
			put( "logInvocation", NO_DELEGATOR );
			put( "requestInvokeESB" );
			put( "responseInvokeESB" );
			put( "requestTransformation" );
			put( "responseTransformation" );
			put( "conditionalErrorProcessing" );
			put( "authorizeUser" );
			put( "customHttpHeaders" );
			put( "setMediaType" );
			put( "inboundAuthTransport" );
			put( "monitorServicePerformance" );
			put( "monitorSLA" );
			put( "throttle" );
			put( "validateAPISpec" );
			put( "webServiceSecurityPolicy", RAMPART_DELEGATOR );
			put( "serviceResultCache" );
			put( "requestDataMasking" );
			put( "responseDataMasking" );
			put( "faultDataMasking" );
			put( "validateAPISpec" );
		}
		return policiesAndType;
	}

	private static void put(final String policy) {
		// The one-argument form gives the policy the synapse delegator.
		put(policy,SYNAPSE_DELEGATOR);
	}

	private static void put(final String policy, final String delegator) {
		policiesAndType.put(policy,delegator);
	}
	
	/**
	 * @param templateKey
	 * @return whether the templateKey is one of the routing type actions
	 */
	public static boolean isRoutingPolicyAction( String templateKey ) {
		// Only three routing names count here: loadBalancerRouting, dynamicRouting and null all
		// give false.
		return STRAIGHT_THROUGH_ROUTING.equals( templateKey ) ||
				CONTENT_BASED_ROUTING.equals( templateKey ) ||
				CONTEXT_BASED_ROUTING.equals( templateKey );
	}
	
}
