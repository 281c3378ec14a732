/*
 * Holds the REST paths of the API Gateway, all rooted at ROOT_PATH, and a startup probe that
 * confirms the gateway answers before it is used. checkApiGatewayRunning reads the URL and
 * credentials from the given configuration, sends one GET to the health path and turns an
 * unsuccessful result into a ConfigurationException.
 */
package com.zallador.microgateway.server.util;

import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

public final class APIGatewayHttpUtils {

	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance()
			.getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private static final ILogger logger = LOG_RES.logger();

	private APIGatewayHttpUtils() { }
	
	public static final String ROOT_PATH = "/rest/apigateway";
	public static final String DELEGATE_URL = ROOT_PATH + "/authenticate";
	public static final String SEARCH_URL = ROOT_PATH + "/search";
	public static final String ARCHIVE_URL = ROOT_PATH + "/archive";
	public static final String HEALTH_URL = ROOT_PATH + "/health";
	/**
	 * Unlike the other paths, this one ends with a slash, so callers append the next path segment
	 * directly.
	 */
	public static final String CONFIGURATIONS_URL = ROOT_PATH + "/configurations/";
	public static final String ALIASES_URL = ROOT_PATH + "/alias";
	
	public static void checkApiGatewayRunning(IConfiguration configuration) throws ConfigurationException {
		logger.traceString("access API Gateway: " + configuration.getGatewayURL());
        
		// An empty URL is rejected before any request is built, although the trace above has
		// already logged it.
		if(configuration.getGatewayURL().isEmpty()) {
			throw new ConfigurationException("API Gateway URL is required");
		}
		
		// The health path is appended to the configured base URL as it stands, with no separator
		// handling between them.
		String checkUrl = configuration.getGatewayURL() + HEALTH_URL;

		HttpRequests req = new HttpRequests(checkUrl,  configuration.getGatewayUser(), configuration.getGatewayPassword());
		ResponseResult result = req.performGET();
		if(!result.isSuccess()) {
			throw new ConfigurationException("API Gateway not active or accessible: " + result);
		}
		logger.traceString("checkApiGatewayRunning: OK");
	}
	

}
