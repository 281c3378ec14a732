/*
 * Registers this Microgateway with an API Gateway over REST, keeps the registration alive, and
 * removes it again. register builds a flat JSON payload and POSTs it to the gateway's
 * microgateways collection. On a 201 reply it stores the returned id in the shared static
 * microGWId and may then POST the deployed asset list under that id. heartbeat and deregister
 * build their URLs from the same id and do nothing until it is set, so register must run first.
 * Gateway URL, user and password are read from the global configuration on each call.
 */
package com.zallador.microgateway.server.apiGateway.register;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.apigateway.api.model.microgateway.GatewayDetails;
import com.zallador.apigateway.api.model.microgateway.MicroGatewayAssets;
import com.zallador.microgateway.admin.DeployOverview;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Encapsulates the logic for registering the Microgateway to an API Gateway. In
 * case the current Microgateway is started without parameters to the
 * API Gateway, the registration is skipped.
 * 
 * Key jobs performed by this class are as below.
 * - Perform actual registration of Microgateway to API Gateway
 * - Deregister the current Microgateway from API Gateway
 * - Post Microgateway heart beats (ping) or health reports to API Gateway
 * 
 * 
 */
public final class APIGatewayRegistrationManager {

    //e.g. /rest/apigateway/microgateways/{id}/assets
	private static final String MICRO_GATEWAY_ASSETS_RESOURCE_URL = "/assets";

	//e.g. /rest/apigateway/microgateways/{id}/heartbeat
	private static final String MICRO_GATEWAY_HEARTBEAT_RESOURCE_URL = "/heartbeat";

    private static final String FORWARD_SLASH = "/";

    /**
     * Id taken from the 201 registration reply. It stays null until then, and it stays set even if
     * the later asset upload throws, so heartbeat and deregister still address it.
     */
    private static String microGWId;

	private APIGatewayRegistrationManager() {
		// private constructor
	}

    /**
     * Request failures never escape: any exception from building the payload, from the POSTs or
     * from parsing the replies is logged and printed, and registered stays false. Source gateway
     * details are set afterwards in every case, so after a skipped or failed registration they
     * carry a null id.
     */
    public static void register() {
    	boolean registered = false; //registered or not
    	trace( "start" );
    	long start = System.currentTimeMillis();

        IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();

		String gatewayURL = configuration.getGatewayURL();
	    // An empty or missing gateway URL skips all remote calls, and the console then reports the
	    // registration as not established.
	    if( Strings.isNonEmpty( gatewayURL ) ) {
		    try {
		        HttpRequests req = new HttpRequests( gatewayURL + getGatewayResourcePath(), configuration.getGatewayUser(), configuration.getGatewayPassword() );
		        String microGWRegistrationPayload = buildMicroGWRegistrationPayload(configuration);
			    registered = gatewayRegistration(configuration, req, microGWRegistrationPayload);
			} catch( Exception e ) {
			    MGLog.getLogger().errorStackTrace( "register error", e );
			    ConsoleLog.err("API Gateway registration failed with " + e);
			}
	    }
		setSourceGatewayDetails(configuration);
		ConsoleLog.outWithPrefix( "Microgateway --> API Gateway registration: " + ( registered ? "established" : "not established" ) );

	    long end = System.currentTimeMillis();
	    trace( "done, duration = " + (end-start) + " msec" );
    }

	/**
	 * Returns true only for a 201 reply whose JSON yields a non-null id. Any other status is
	 * traced and gives false. Exceptions from parsing the reply or from the asset upload propagate
	 * to register.
	 */
	private static boolean gatewayRegistration(IConfiguration configuration, HttpRequests req, String microGWRegistrationPayload) throws Exception {
		trace("payload: " + microGWRegistrationPayload);
		ResponseResult response = req.performPOST( microGWRegistrationPayload );
		if( response.getStatus() == HttpURLConnection.HTTP_CREATED ) {
		    JSONObject jsonResponse = new JSONObject(response.getPayload());
		    // When this reply flag is true, the asset upload below is skipped.
		    boolean assetsAlreadyExits = jsonResponse.getBoolean("microGatewayAssetsAlreadyExists");
			microGWId = jsonResponse.getString("id");
			trace("microGWId: " + microGWId);
			if(microGWId != null)	{
                //Post all Microgateway assets to API Gateway
				if(!assetsAlreadyExits) {
					// Must run after microGWId is stored, because the upload URL is built from it,
					// e.g. <gateway URL>/rest/apigateway/microgateways/<id>/assets.
					postAssetsToAPIGateway(configuration);
				} else{
					trace("Micro GW assets already exists in API Gateway");
				}
				return true;
			}
		} else {
			trace("Micro GW registration to API Gateway \"" + configuration.getGatewayURL() + "\" failed with: " + response.getStatus());
		}
		return false;
	}

	/**
	 * Posts the same deploy overview JSON that the registration hash was computed from. Only a 201
	 * counts as success; any other status or a null response throws. register catches that, so
	 * registration is reported as not established even though the id is already stored.
	 */
	private static void postAssetsToAPIGateway(IConfiguration configuration) throws Exception {
		HttpRequests postAssetsRequest = new HttpRequests( configuration.getGatewayURL() + getGatewayResourcePath() + FORWARD_SLASH + microGWId + MICRO_GATEWAY_ASSETS_RESOURCE_URL, configuration.getGatewayUser(), configuration.getGatewayPassword());

		// get a list of deployed APIs in the Microgateway with information
		DeployOverview deployOverview = new DeployOverview();
		String microGWAssets = deployOverview.getAPIOverview(false);
		trace( "Payload: " + microGWAssets );

		ResponseResult postAssetsResponse = postAssetsRequest.performPOST( microGWAssets );
        if(postAssetsResponse != null && postAssetsResponse.getStatus() == HttpURLConnection.HTTP_CREATED) {
            JSONObject postAssetsJsonResponse = new JSONObject(postAssetsResponse.getPayload());
            trace("Micro GW assets successfully added to API Gateway");
            trace(postAssetsJsonResponse.getString("status"));
        } else if(postAssetsResponse != null && postAssetsResponse.getStatus() != HttpURLConnection.HTTP_CREATED) {
            trace("Operation to add Micro GW assets to API Gateway is unsuccessful. "
                    + "Response message: " + postAssetsResponse.getPayload()+ " Error message:" + postAssetsResponse.getErrorMessage() + "  Response status code: " + postAssetsResponse.getStatus());
            throw new Exception("Operation to add Micro GW assets to API Gateway is unsuccessful. "
                    + "Response message: " + postAssetsResponse.getPayload()+ " Error message:" + postAssetsResponse.getErrorMessage() + "  Response status code: " + postAssetsResponse.getStatus());
        } else {
            trace("Operation to add Micro GW assets to API Gateway is unsuccessful");
            throw new Exception("Operation to add Micro GW assets to API Gateway is unsuccessful");
        }
	}

	/**
	 * This method updates the source gateway details to GatewayDetails singleton instance.
	 * @param configuration the Microgateway configuration
	 */
    private static void setSourceGatewayDetails(IConfiguration configuration)   {
		// Any exception here, e.g. from resolving the local host name, is only traced, so this
		// step never stops register.
		JSONObject sourceGatewayDetails;
		GatewayDetails gatewayDetails = GatewayDetails.getInstance();
		try {
			// Only the first call that succeeds fills the details; later calls leave them unchanged.
			if(gatewayDetails.getSourceGateway() == null)   {
                sourceGatewayDetails = new JSONObject();
                // microGWId may still be null here when registration was skipped or failed.
                sourceGatewayDetails.put("id", microGWId);
				sourceGatewayDetails.put("Host", InetAddress.getLocalHost().getHostName());
				if( configuration != null ) {
					sourceGatewayDetails.put("Port", String.valueOf(configuration.getPrimaryPort()));
					sourceGatewayDetails.put("Version", configuration.getExtendedConfiguration() != null ? configuration.getExtendedConfiguration().getVersion() : "");
					// A missing pool is recorded as Default here, while the registration payload
					// sends an empty pool name instead.
					sourceGatewayDetails.put("MicroGatewayPool", configuration.getConfig().getMicrogatewayPool() != null ? configuration.getConfig().getMicrogatewayPool().getMicrogatewayPoolName() : "Default");
				}
                gatewayDetails.setSourceGatewayDetails(sourceGatewayDetails.toString());
                gatewayDetails.setSourceGateway("MicroGateway");
			}
		} catch (Exception e) {
			trace("Exception while setting source gateway details: " + e);
		}
    }
    
	/**
	 * Sends DELETE to .../microgateways/<id>. A 204 counts as success; any other status is only
	 * reported on the console. Nothing is sent when no gateway URL is configured or no id was ever
	 * assigned, and microGWId is not cleared afterwards.
	 */
	public static void deregister() throws Exception {
        trace( "start" );

        IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
		if( StringUtils.isNotBlank(configuration.getGatewayURL()) && StringUtils.isNotBlank(microGWId) )	{
			HttpRequests req = new HttpRequests(configuration.getGatewayURL() + getGatewayResourcePath() + FORWARD_SLASH + microGWId, configuration.getGatewayUser(), configuration.getGatewayPassword());
			ResponseResult response = req.performDELETE();
			if( response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT ) {
				trace("Micro GW: " + microGWId + " de-registration to API Gateway is successful");
	    		ConsoleLog.outWithPrefix("Microgateway with Id: " + microGWId + " is successfully de-registered to the API Gateway running on: " + configuration.getGatewayURL());
			} else	{
				trace("Micro GW: " + microGWId + " de-registration to API Gateway is failed with " + response.getStatus());
				ConsoleLog.outWithPrefix("Microgateway with Id: " + microGWId + " de-registration to the API Gateway running on: " + configuration.getGatewayURL() + " is unsuccessful");
				}
			}
		}

	/**
	 * POSTs an empty JSON object to .../microgateways/<id>/heartbeat. The reply is only traced and
	 * its status is not checked, and nothing is sent before register has stored an id.
	 */
	public static void heartbeat() {
        IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
        if( StringUtils.isNotBlank(configuration.getGatewayURL()) && StringUtils.isNotBlank(microGWId) )	{
			HttpRequests req = new HttpRequests(configuration.getGatewayURL() + getGatewayResourcePath() + FORWARD_SLASH + microGWId + MICRO_GATEWAY_HEARTBEAT_RESOURCE_URL, configuration.getGatewayUser(), configuration.getGatewayPassword());
			ResponseResult response = req.performPOST("{}");
			trace("ping response: " + response);
		}
	}

	/**
	 * Parses deploy overview JSON into the MicroGatewayAssets model with a fresh ObjectMapper;
	 * malformed JSON surfaces as an IOException.
	 */
	@JsonCreator
	public static MicroGatewayAssets createMicroGWAssets(String jsonString) throws IOException {
	    ObjectMapper mapper = new ObjectMapper();
	    return mapper.readValue(jsonString, MicroGatewayAssets.class );
	}

	/**
	 * Every value is a string, so Jackson writes a flat JSON object such as
	 * {"host":"node1","httpPort":"9090",...}, with key order left to the HashMap.
	 */
	private static String buildMicroGWRegistrationPayload(IConfiguration configuration) throws IOException, JSONException {
		HashMap<String, String> properties = new HashMap<String, String>();
		ObjectMapper mapper = new ObjectMapper();

		properties.put("host", InetAddress.getLocalHost().getHostName());
		properties.put("httpPort", configuration.getHttpPortString());
		properties.put("httpsPort", configuration.getHttpsPortString());
		properties.put("description", "webMethods Microgateway");
		properties.put("version", configuration.getExtendedConfiguration().getVersion());
		properties.put("microGatewayPoolName", configuration.getConfig().getMicrogatewayPool() != null ? configuration.getConfig().getMicrogatewayPool().getMicrogatewayPoolName() : "");
		properties.put("microGatewayPoolDescription", configuration.getConfig().getMicrogatewayPool() != null ? configuration.getConfig().getMicrogatewayPool().getMicrogatewayPoolDescription():"");

		DeployOverview deployOverview = new DeployOverview();
		// The assets themselves are not sent here. Only the hashCode of the parsed model goes into
		// the payload, while postAssetsToAPIGateway may send the full list later.
		MicroGatewayAssets microGatewayAssets = createMicroGWAssets(deployOverview.getAPIOverview(false));
		properties.put("microGatewayAssetsHashVal", String.valueOf( microGatewayAssets.hashCode() ));
		properties.put("microGatewayBasepath", configuration.getBasePath());
		return mapper.writeValueAsString(properties);
	}

	/**
	 * Base path of the microgateways collection; every URL in this class is the configured gateway
	 * URL followed by this path.
	 */
	private static String getGatewayResourcePath() {
	    return "/rest/apigateway/microgateways";
	}

	/**
	 * Trace output is logged under this class.
	 */
	private static void trace( String txt ) {
		MGLog.trace(APIGatewayRegistrationManager.class, txt);
	}
}
