package com.zallador.microgateway.acdl;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.microgateway.archiveimport.acdl.ImportOptions;
import com.zallador.microgateway.archiveimport.acdl.exception.DeployException;
import com.zallador.pg.policy.migration.CEP107Migrator;
import com.zallador.pg.policy.migration.ContextBasedRoutingMigrator;

/**
 * Upgrades policy actions exported before 10.7 to the current layout.
 */
public class PolicyActionMigrator {

	public PolicyAction transform(PolicyAction policyAction, ImportOptions importOptions) throws DeployException {
		
		if("contextBasedRouting".equals(policyAction.getTemplateKey()) && isLowerVersion(importOptions.getImportVersion(), "10.7")) {
			return ContextBasedRoutingMigrator.migratePolicyAction(policyAction);
		} 
		if("conditionalErrorProcessing".equals(policyAction.getTemplateKey()) && isLowerVersion(importOptions.getImportVersion(), "10.7")) {
			return new CEP107Migrator().migratePolicyAction(policyAction);
		}
		return policyAction;
	}

	private boolean isLowerVersion(String importVersion, String migratedVersion) throws DeployException {
		int[] importVersionSplit = getVersionArray(importVersion);
		int[] migratedVersionSplit = getVersionArray(migratedVersion);
		return importVersionSplit[0] < migratedVersionSplit[0] 
				|| (importVersionSplit[0] == migratedVersionSplit[0] && importVersionSplit[1] < migratedVersionSplit[1]);
	}

	private int[] getVersionArray(String version) throws DeployException {
		// Parts past the second are ignored; a non-numeric part throws NumberFormatException
		// rather than DeployException.
		String[] split = version.split("\\.");
		if(split.length < 2)
			throw new DeployException("Invalid version provided : " + version);
		return new int[] {Integer.parseInt(split[0]), Integer.parseInt(split[1])};
	}

	
}
