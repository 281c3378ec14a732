/*
 * Non-instantiable accessor returning the shared MicrogatewayMetricsManager from the configuration
 * bean provider, looked up by its bean name.
 */
package com.zallador.microgateway.server.metrics;

import com.zallador.pg.config.ConfigProvider;

public final class MicrogatewayMetricsFactory {

	private MicrogatewayMetricsFactory() {
		
	}
	
	public static MicrogatewayMetricsManager getInstance() {
		return (MicrogatewayMetricsManager)ConfigProvider.getInstance().getBeanProvider().getBean(MicrogatewayMetricsManager.BEAN_NAME);
	}
}
