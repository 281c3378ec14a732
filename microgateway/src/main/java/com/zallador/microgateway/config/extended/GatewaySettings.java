/*
 * Fetches five configuration sections from an API Gateway REST endpoint and copies the non-empty
 * ones onto the extended configuration. Each section is a GET to the gateway URL plus
 * "/rest/apigateway/configurations/" and the section name, sent with the gateway user and password
 * and parsed into a string map. A failed request or parse yields null, which isToOverwriteMap
 * treats like an empty map, so the existing values stay in place. The extended configuration is
 * returned whether or not a URL is set.
 */
package com.zallador.microgateway.config.extended;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.util.Map;

public class GatewaySettings {

    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
    private static final ILogger logger = LOG_RES.logger();

    private IConfiguration configuration;

    public GatewaySettings(IConfiguration configuration) {
        this.configuration = configuration;
    }

    public IExtendedConfiguration readAndUpdateSettingsFromAPIGateway() {
        logger.traceString("readAndUpdateSettingsFromAPIGateway, gatewayURL: " + configuration.getGatewayURL());
        if (Strings.isNonEmpty(configuration.getGatewayURL())) {
            // All five requests run one after another before any setter is called.
            Map<String, String> errorSettings = getConfigProperties("errorProcessing");
            Map<String, String> extendedSettings = getConfigProperties("extended");
            Map<String, String> esSettings = getConfigProperties("elasticsearchDestinationConfig");
            Map<String, String> gatewaySettings = getConfigProperties("gatewayDestinationConfig");
            Map<String, String> customContentTypesSettings = getConfigProperties("customContentTypes");


            IExtendedConfiguration extendedConfig = configuration.getExtendedConfiguration();

            // A null or empty section keeps the current values; a non-empty one replaces the whole
            // map.
            if (isToOverwriteMap(extendedSettings)) {
                extendedConfig.setExtendedSettingsProperties(extendedSettings);
            }

            if (isToOverwriteMap(esSettings)) {
                extendedConfig.setESDestinationProperties(esSettings);
            }

            if (isToOverwriteMap(gatewaySettings)) {
                extendedConfig.setGatewayDestinationProperties(gatewaySettings);
            }

            // The error section is not stored as a map; only its two keys are applied, each only
            // when non-empty, so a missing key leaves the old value.
            if (isToOverwriteMap(errorSettings)) {
                String defaultErrorMessage = errorSettings.get("defaultErrorMessage");
                if (Strings.isNonEmpty(defaultErrorMessage)) {
                    extendedConfig.setDefaultErrorMessage(defaultErrorMessage);
                }
                String nativeProviderFault = errorSettings.get("sendNativeProviderFault");
                if (Strings.isNonEmpty(nativeProviderFault)) {
                    extendedConfig.setNativeProviderFault(nativeProviderFault);
                }
            }

            if(isToOverwriteMap(customContentTypesSettings)){
                extendedConfig.setCustomContentTypesSettings(customContentTypesSettings);
            }

        }
        // Returns the same object that the setters above changed, or the unchanged one when no URL
        // is set.
        return configuration.getExtendedConfiguration();
    }

    private Map<String, String> getConfigProperties(String action) {
        // For example, the action "extended" gives
        // "<gatewayURL>/rest/apigateway/configurations/extended".
        String url = configuration.getGatewayURL() + "/rest/apigateway/configurations/" + action;
        HttpRequests req = new HttpRequests(url, configuration.getGatewayUser(), configuration.getGatewayPassword());
        ResponseResult resp = req.performGET();
        logger.traceString("Property action " + action + ", status: " + resp.getStatus());
        // A non-success status gives null after only the status is logged.
        if (resp.isSuccess()) {
            try {
                String payload = resp.getPayload();
                logger.traceString("Property action " + action + ", payload: " + payload);
                ObjectMapper mapper = new ObjectMapper();
                // Boolean and number values are read as their text.
                return mapper.readValue(resp.getPayload(), new TypeReference<Map<String, String>>() {});
            } catch (Exception e) {
                // A payload that is not a flat JSON object is logged and turned into null, so that
                // section is skipped.
                logger.errorString("getConfigProperties: exception " + e);
                return null;
            }
        }
        return null;
    }

    /**
     * Takes a raw Map so that it accepts any of the parsed sections.
     */
    private boolean isToOverwriteMap(Map m) {
        return m != null && !m.isEmpty();
    }

}
