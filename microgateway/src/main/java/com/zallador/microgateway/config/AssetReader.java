package com.zallador.microgateway.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.microgateway.server.util.Base64Encoding;
import com.zallador.microgateway.server.util.Strings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Resolves requested API, application and policy names into gateway ids through the gateway search
 * endpoint, then downloads an archive of the matched assets.
 */
public class AssetReader {
    
    /**
     * The search format for assets, static start part.
     */
    public static final String SEARCH_FORMAT_START = "{\n" +
"    \"types\" : [\"api\",\"policy\",\"application\"],\n" +
"    \"scope\" : [\n";

    /**
     * Closes the scope list opened by SEARCH_FORMAT_START. Its final entry has no trailing comma,
     * so each entry format appended before it must end in ",\n" to keep the JSON valid. With
     * condition "or", the configId entry always pulls these configurations into the archive, in
     * addition to the requested assets.
     */
    public static final String SEARCH_FORMAT_END = "        {\n" +
"            \"attributeName\" : \"configId\",\n" +
"            \"keyword\" : \"extended|gatewayDestinationConfig|errorProcessing|elasticsearchDestinationConfig\"\n" +
"        }\n" +
"    ],\n" +
"    \"includeOptions\" : { \"includeApplications\" : true, \"includeGatewayScopes\" : true },\n" +
"    \"condition\" : \"or\"\n" +
"}";

    /**
     Search query template to match for an API or an API+policy.
     printf format:
     %s -- an API id
     */
    public static final String API_AND_POLICY_ENTRY_FORMAT = "        { \"attributeName\": \"id\", \"keyword\" : \"%s\" },\n";

    /**
     Search query template to match for an application.
     printf format:
     %s -- an application id
     */
    public static final String APP_ENTRY_FORMAT = "        { \"attributeName\" : \"applicationID\", \"keyword\" : \"%s\" },\n";

    /**
     Search query template to match for a policy.
     printf format:
     %s -- a policy id
     */
    public static final String POLICY_ENTRY_FORMAT = "        { \"attributeName\" : \"id\", \"keyword\" : \"%s\" },\n";

    /**
     * Search query template to match for an API.
     * printf format:
     * %s -- an API name
     * %s -- an API id 
     */
    private static final String API_SEARCH_FORMAT = "{\"types\" : [\"api\"], \"scope\" : "
    		+ "[{\"attributeName\" : \"apiName\", \"keyword\" : \"%s\"},"
    		+ "{\"attributeName\" : \"id\", \"keyword\" : \"%s\"}],"
    		+ "\"condition\" : \"or\"}";

    /**
     * Search query template to match for an API version.
     * printf format:
     * %s -- an API name
     * %s -- an API version
     */
    private static final String API_VERSION_SEARCH_FORMAT = "{\"types\" : [\"api\"], \"scope\" : "
    		+ "[{\"attributeName\" : \"apiName\", \"keyword\" : \"%s\"},"
    		+ "{\"attributeName\" : \"apiVersion\", \"keyword\" : \"%s\"}],"
    		+ "\"condition\" : \"and\"}";

    /**
     * Search query template to match for an application.
     * printf format:
     * %s -- an application name
     * %s -- an application id 
     */
    private static final String APP_SEARCH_FORMAT = "{\"types\" : [\"application\"], \"scope\" : "
    		+ "[{\"attributeName\" : \"name\",\"keyword\" : \"%s\"},"
    		+ "{\"attributeName\" : \"applicationID\",\"keyword\" : \"%s\"}],"
    		+ "\"condition\" : \"or\"}";

    
    /**
     * Fetches all global policies. Matching by id or name happens on the client in
     * processPolicyNode, which is why policy specifications take no wildcards.
     */
    private static final String POLICY_SEARCH_STRING = "{\"types\" : [\"policy\"], "
    		+ "\"scope\" : [{\"attributeName\" : \"policyScope\",\"keyword\" : \"GLOBAL\"}]}";
    
    
    private String gatewayURL;
    private String gatewayUser;
    private String gatewayPassword;
    
    
    /**
     * Connection settings are read once here; later changes to the configuration do not reach this
     * instance.
     */
    public AssetReader(IConfiguration configuration) {
        gatewayURL = configuration.getGatewayURL();
        gatewayUser = configuration.getGatewayUser();
        gatewayPassword = configuration.getGatewayPassword(); 
    }
    
    
    /**
     * Creates an archive file based on the list of APIs, applications and policies.
     * <p>
     * This only looks on the API Gateway server.
     * <p>
     * If any requested API cannot be found, this is not considered an error and the requested API is silently skipped.
     * If the entire list of APIs, applications and policies comes back empty, then this is an error condition.
     */
    public void createArchive(String apis, String apps, String policies, String archive) throws Exception {
        trace("createArchive: start");
        // The search ids below must be resolved before the archive body is built, because the body
        // matches on ids, not names.
        String urlSearchPath = gatewayURL + "/rest/apigateway/search";
        
        // Unmatched names add nothing. An empty result comes back as "", which
        // determineAssetRequestBody treats as absent.
        String apiIds = findApiIds(urlSearchPath, Strings.getCommaSeparated(apis));
        String appIds = findAppIds(urlSearchPath, Strings.getCommaSeparated(apps));
        String polIds = findPolicyIds(urlSearchPath, Strings.getCommaSeparated(policies)); // No wildcards allowed here
        
        trace("createArchive: apiIds: "+apiIds+", appIds: "+appIds+", polIds: "+polIds);
        
        String jsonBody = determineAssetRequestBody(apiIds, appIds, polIds);
        downloadArchive(archive, jsonBody);
    }


    public void downloadArchive(String archive, String jsonBody)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException {
        
        // auth[0] is used as the header name and auth[1] as its value.
        String auth[] = Base64Encoding.getBasicAuthenticationHeader(gatewayUser, gatewayPassword);

        HttpPost httpPost = null;
        
        try {
            // Specify URL
            httpPost = new HttpPost(gatewayURL + "/rest/apigateway/archive");
            httpPost.setHeader(auth[0], auth[1]);
            httpPost.setHeader("Accept", "*");
            httpPost.setHeader("Content-Type", "application/json");
            // The archive is requested as a POST carrying a JSON body, with this header asking the
            // gateway to treat it as a GET.
            httpPost.setHeader("x-HTTP-Method-Override", "GET");
            // Specify body
            httpPost.setEntity(new StringEntity(jsonBody));

            // Execute and get the response
            trace("createArchive: POST(request): "+gatewayURL + "/rest/apigateway/archive"+" => "+jsonBody.replaceAll("\\n", ""));

            try (CloseableHttpClient client = HttpClients.createSystem();
                    CloseableHttpResponse httpResponse = client.execute(httpPost)) {
                HttpEntity entity = httpResponse.getEntity();
                trace("createArchive: POST(response): "+httpResponse);

                // write the entity to file
                if (entity != null) {
                    // The body is written to file before the status is checked, so an error
                    // response still overwrites the archive file with whatever body came back.
                    try (FileOutputStream fos = new FileOutputStream(archive)) {
                        entity.writeTo(fos);
                    }
                }
                int retcode = httpResponse.getStatusLine().getStatusCode();
                // Any 4xx or 5xx status fails the call, using the status reason phrase as the
                // message.
                if (retcode >= 400) {
                    throw new MicrogatewayRuntimeException(httpResponse.getStatusLine().getReasonPhrase());
                }
            }
        } finally {
            if(httpPost!=null){
                // Releases the request's connection even when execution or writing the file
                // throws.
                httpPost.reset();
            }
        }

        trace("createArchive: end");
    }
    
    
    private String performHttpPost(String urlSearchPath, String gatewayUser, String gatewayPassword, String jsonBody) throws ConfigurationException {
        trace("performHttpPost(ENTER): "+gatewayUser+", "+urlSearchPath+", "+jsonBody);
        
        HttpRequests req = new HttpRequests(urlSearchPath,gatewayUser,gatewayPassword);
        ResponseResult rsp = req.performPOST(jsonBody);
        
        trace("performHttpPost(RESULT): "+rsp.getPayload());
        
        if (!rsp.isSuccess()) {
            throw new ConfigurationException("API Gateway cannot be accessed: "+rsp.getStatus()+": "+ rsp.getErrorMessage());
        }
        return rsp.getPayload();
    }
    
    
    /**
     * The three arguments are comma-separated id lists. An empty string means none; all three
     * empty is an error rather than an archive of only the configuration entries.
     */
    private String determineAssetRequestBody(String apis, String apps, String policies) throws ConfigurationException {
        if (apis.isEmpty() && apps.isEmpty() && policies.isEmpty()) {
            throw new ConfigurationException("No APIs, Applications or Policies found. Please specify valid assets");
        }
        
        // APIs and policies are both matched on the "id" attribute, so their ids merge into a
        // single entry.
        String apisAndPolicies = apis;
        // if we have a policy, add that as well
        if (Strings.isNonEmpty(policies)) {
            apisAndPolicies = apisAndPolicies.isEmpty() ? policies : apisAndPolicies + "," + policies;
        }
        
        StringBuilder body = new StringBuilder(SEARCH_FORMAT_START);
        
        if (Strings.isNonEmpty(apisAndPolicies)) {
            String ids[] = apisAndPolicies.split(",");
            
            StringBuilder sb = new StringBuilder();
            
            for (String id : ids) {
                // append all ids as a tag, separated by |
                if (sb.length()>0) sb.append("|");
                sb.append(id);
            }
            body.append(String.format(API_AND_POLICY_ENTRY_FORMAT, sb.toString()));
        }
        if (Strings.isNonEmpty(apps)) {
            String ids[] = apps.split(",");
            for (String id : ids) {
                // Each application gets its own scope entry, and each entry ends in ",\n" so the
                // closing entry from SEARCH_FORMAT_END follows validly.
                body.append(String.format(APP_ENTRY_FORMAT, id));
            }
        }
        body.append(SEARCH_FORMAT_END);
        
        return body.toString();
    }

    
    /**
     * Converts a list of API specifications (apiName or apiName/Version) into a list of API Gateway API ids
     */
    private String findApiIds(String urlSearchPath, List<String> apiList) throws ConfigurationException, IOException {
        if (!apiList.isEmpty()) {
            
            // A TreeSet drops ids found by more than one specification and keeps the output
            // sorted.
            Set<String> apisToFind = new TreeSet<>();
            
            // iterate over all apis
            for (String apiSpec : apiList) {
                String apiSearchString = determineApiSearchString(apiSpec);
                
                // One search request is sent per specification, so N specifications mean N round
                // trips.
                String response = performHttpPost(urlSearchPath,gatewayUser,gatewayPassword, apiSearchString);
                
                addApiIds(response, apisToFind);
                
            }
            return generateApiIdList(apisToFind);
        }
        return "";
    }


    private String determineApiSearchString(String apiSpec) {
        // look for a versioning slash. 
        // If there is one, then everything before it is the API name and the part after it is the version specifier
        // otherwise, it's an API name or id
        // Apply wildcard conversion in both cases
        
        apiSpec = resolveWildcards(apiSpec);
        
        // Only the first slash splits. In "orders/1/beta" the name is "orders" and the version is
        // "1/beta".
        int versionDelimterOffset = apiSpec.indexOf('/');
        String searchString;
        if (versionDelimterOffset>=0) {
            String name = apiSpec.substring(0, versionDelimterOffset);
            String version = apiSpec.substring(versionDelimterOffset + 1);
            searchString = String.format(API_VERSION_SEARCH_FORMAT, name, version);
        } else {
            // The same text is tried as both name and id, with condition "or".
            searchString = String.format(API_SEARCH_FORMAT, apiSpec, apiSpec);
        }
        
        trace("determineApiSearchString(RESULT): " + searchString);
        return searchString;
    }


    /**
     * Parses the search response of the API Gateway server and adds the ids of all APIs found to the apisToFind set.
     */
    private static void addApiIds(String response, Set<String> apisToFind) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = mapper.readTree(response);
        JsonNode apiNodes = tree.get("api");
        if (apiNodes != null) {
            // Entries without an "id" field add "" to the set.
            for (int i = 0; i < apiNodes.size(); i++) {
                JsonNode apiNode = apiNodes.get(i);
                String id = getNodeValue(apiNode, "id");
                apisToFind.add(id);
            } 
        }
    }

    
    /**
     * Converts a set of API ids into a comma-separated list.
     */
    private static String generateApiIdList(Set<String> apisToFind) {
        StringBuilder sb = new StringBuilder();
        for (String apiId : apisToFind) {
            if (sb.length()>0) sb.append(',');
            sb.append(apiId);
        }
        return sb.toString();
    }


    /**
     * Converts a list of application ids into a full list of application ids that can be found on the server.
     */
    private String findAppIds(String urlSearchPath, List<String> appList) throws ConfigurationException, IOException {
        String result = "";

        if (!appList.isEmpty()) {
            Set<String> appsToFind = new TreeSet<>();
            String appSearchString = determineAppSearchString(appList, appsToFind);
            String response = performHttpPost(urlSearchPath,gatewayUser,gatewayPassword, appSearchString);
            result = generateAppIdList(response);
        }
        return result;
    }


    private String determineAppSearchString(List<String> apps, Set<String> appsToFind) {
        // go over all the applications requested.
        // For each suitable application, add it to the list of applications that must be found
        StringBuilder appsByName = new StringBuilder();
        StringBuilder appsById = new StringBuilder();
        for (String lookup : apps) {
            lookup = resolveWildcards(lookup);
            
            // appsToFind is only filled here; the ids returned come from the server response
            // instead.
            appsToFind.add(lookup);
            int slash = lookup.indexOf('/');
            // A name/version specification only matches by name, so any version part is ignored
            // for applications.
            if (slash!=-1) {
                String name = lookup.substring(0, slash);
                appsByName.append(name);
                appsByName.append('|');
            } else {
                appsByName.append(lookup);
                appsByName.append('|');
                appsById.append(lookup);
                appsById.append('|');
            }
        }
        
        // Either list can end up empty, for example when every specification contains a slash. The
        // helper then writes "/" instead, so no empty keyword matches every application.
        removeLastCharAndLeaveNonEmptySearch(appsByName);
        removeLastCharAndLeaveNonEmptySearch(appsById);
        
        String searchString = String.format(APP_SEARCH_FORMAT, appsByName, appsById);  
        trace("determineAppSearchString(RESULT): " + searchString);
        return searchString;
    }
    
    
    /**
     * Converts shell wildcards (*) into the regular expression form used by the search.
     */
    private static String resolveWildcards(String s) {
        // Only "*" is translated; other regex characters in names pass through to the search
        // unchanged. For example "pay*" becomes "pay.*".
        return s.replaceAll("\\*", ".*");
    }


    /**
     * Converts the application search response into a comma-separated list of application ids
     */
    private String generateAppIdList(String response) throws IOException {
        StringBuilder result = new StringBuilder();

        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = mapper.readTree(response);
        JsonNode appNodes = tree.get("application");
        if (appNodes != null) {
            for (int i = 0; i < appNodes.size(); i++) {
                JsonNode appNode = appNodes.get(i);
                String id = getNodeValue(appNode, "applicationID");
                result.append(id);
                result.append(',');
            } 
        }
        // Drops the trailing comma; with no matches the result is "".
        removeLastChar(result);
        trace("generateAppIdList(RESULT): " + result);
        return result.toString(); 
    }
    
    
    /**
     * Converts a list of policy names or ids into a full list of policy ids that can be found on the server.
     */
    private String findPolicyIds(String urlSearchPath, List<String> policyList) throws ConfigurationException, IOException {
        String result = "";

        if (!policyList.isEmpty()) {
            String response = performHttpPost(urlSearchPath,gatewayUser,gatewayPassword, POLICY_SEARCH_STRING);
            result = generatePolicyIdList(response, policyList);
        }
        return result;
    }
    
    
    /**
     * Processes the JSON response into a comma-separated list of ids of the policies that match the requested ones.
     * The JSON response contains a list of all global policies, so we must iterate over all of them.
     */
    private String generatePolicyIdList(String response, List<String> policyList) throws IOException {
        StringBuilder result = new StringBuilder();

        ObjectMapper mapper = new ObjectMapper();
        JsonNode tree = mapper.readTree(response);
        JsonNode polNodes = tree.get("policy");
        if (polNodes != null) {
            for (int i = 0; i < polNodes.size(); i++) {
                JsonNode polNode = polNodes.get(i);
                processPolicyNode(policyList, polNode, result);
            } 
        }
        removeLastChar(result);
        trace("generatePolicyIdList(RESULT): " + result);
        return result.toString(); 
    }
    
    
    private void processPolicyNode(List<String> policyList, JsonNode polNode, StringBuilder result) {
        String id = getNodeValue(polNode, "id");
        // A policy is selected if its id or any one of its name values is in the requested list.
        // The break keeps a policy from being added twice when several of its names match.
        if (!policyList.contains(id)) {
            JsonNode namesNode = polNode.get("names");
            // Assumes every policy node has a "names" array; a missing one would make get() return
            // null here.
            for (int j = 0; j < namesNode.size(); j++) {
                JsonNode nameNode = namesNode.get(j);
                String name = getNodeValue(nameNode,"value");
                if (policyList.contains(name)) {
                    result.append(id);
                    result.append(',');           
                    break;
                }
            }
        } else {
            result.append(id);
            result.append(',');           
        }
    }

    
    // ==============================
    // JSON helpers
    private static String getNodeValue(JsonNode node, String field) {
        // A missing field yields "" rather than null, so callers never see null.
        String result = "";
        JsonNode fieldValue = node.get(field);
        if (fieldValue!=null) {
            result = fieldValue.asText();
        }
        return result;
    }
    
    
    // ==============================
    // STRINGBUILDER utility methods
    
    
    /**
     * This method removes the trailing separator in an application/api search string.
     * If the string is empty, an invalid search value is appended instead,
     * as an empty search would match all assets and not none
     */
    private static void removeLastCharAndLeaveNonEmptySearch(StringBuilder sb) {
        int length = sb.length();
        if(length > 0) {
            sb.setLength(length - 1);
        } else {
            // "/" is used as a keyword that cannot match any application name or id.
            sb.append("/");
        }
    }
    
    
    private static void removeLastChar(StringBuilder sb) {
        int length = sb.length();
        if (length>0) { 
            sb.setLength(length - 1);
        }
    }

    
    private void trace(String txt) {
        MGLog.trace(getClass(), txt);
    }
    
}
