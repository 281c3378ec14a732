package com.zallador.microgateway.deploy;

/**
 * list of stages
 *
 */
public final class Stages {

	private Stages() {

	}

	/**
	 * Position in this array is the stage order; reordering entries changes every index returned
	 * below.
	 */
	private static final String[]  stageNames =
		{
			"threatProtection",
			"transport",
			"IAM",
			"requestPayloadProcessing",

			"routing",
			"LMT",
			"responseProcessing",

			"responseFaultProcessing",
			"urlRewriterProcessing"
		};


	/*
	 * returns the position of the stage, or 999 for an unknown stage
	 */
	public static int getStageIndex(final String stageName) {
		for ( int i = 0; i < stageNames.length ; i++) {
			if ( stageNames[i].equals(stageName) ) {
				return i;
			}
		}
		// Unknown stages (and null) get 999 so they sort after every listed stage.
		return 999;
	}

}
