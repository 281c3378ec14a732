package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.pg.api.IAPIDesigntimePolicyActionUpdater;

/**
 * NO Implementation
 *
 */
public class MicrogatewayDesigntimePolicyActionUpdater implements IAPIDesigntimePolicyActionUpdater {

	/**
	 * Intentionally a no-op.
	 */
	public void updateAPIDesignTimePolicyAction(GatewayAPI api) throws Exception {
		// not applicable for MG; there is no designtime
	}
}
