package com.zallador.microgateway.admin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.apigateway.api.model.alias.AWSConfigurationAlias;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.microgateway.auth.IMicrogatewayPasswordManager;
import com.zallador.microgateway.auth.IUserManager;
import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.config.extended.yaml.model.SecuritySettings;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.security.TruststoreManager;
import com.zallador.microgateway.security.model.CertificateEntry;
import com.zallador.microgateway.security.model.KeyEntry;
import com.zallador.microgateway.security.model.KeystoreInfo;
import com.zallador.microgateway.security.model.TruststoreInfo;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.util.Base64Encoding;
import com.zallador.microgateway.server.util.FileUtil;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.microgateway.sync.applications.ApplicationSynchronizer;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.beans.IBeanProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Servlet to handle all admin request for this Microgateway.
 * Supported endpoints are:
 *  - {@code /status}: Show description, publisher and version of this Microgateway
 *  - {@code /settings}: Show the configuration settings of this Microgateway
 *  - {@code /assets}: Show the assets that are currently deployed to this Microgateway
 *  - {@code /metrics}: Show the metrics of this Microgateway
 *  - shutdown (POST): Delete the alive file of this Microgateway
 *
 */
public class MicrogatewayAdminHandler extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /** pretty print JSON with this indent */
    static final int JSON_INDENT = 4;

    /**
     * Every GET is checked against the admin credentials before the path is looked at, so an
     * unauthorized request gets 401 with a Basic challenge whatever path it asked for.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // check user and password
        if (!isAuthorized(req)) {
            setUnauthorized(resp);
        } else {
            AdminContext adminContext = Microgateway.getGlobalContext().getAdminContext();
            // adminContext loads during every call of this method
            if (adminContext.isStatus(req.getRequestURI())) {
                IExtendedConfiguration extendedConfig = Microgateway.getGlobalContext().getConfiguration().getExtendedConfiguration();
                JSONObject object = new JSONObject();
                try {
                    object.put("description", "webMethods Microgateway");
                    object.put("publisher", "Software AG");
                    // get version from the extended configuration
                    object.put("version", extendedConfig.getVersion());
                    writeJsonResponse(resp, object.toString(JSON_INDENT));
                } catch (JSONException | IOException e) {
                    writeExceptionResponse(resp, e, "status");
                }
            } else if (adminContext.isSettings(req.getRequestURI())) {
                IExtendedConfiguration extendedConfig = Microgateway.getGlobalContext().getConfiguration().getExtendedConfiguration();
                JSONObject object = new JSONObject();
                try {
                    Map<String,String> faultMap = new HashMap<>();
                    faultMap.put("defaultErrorMessage", extendedConfig.getDefaultErrorMessage());
                    faultMap.put("nativeProviderFault", extendedConfig.getNativeProviderFault());
                    // getKeySortedMap puts the values into a TreeMap, which accepts null values,
                    // so a missing fault setting still appears under its key.
                    object.put("Fault Properties", getKeySortedMap(faultMap));
                    object.put("Extended Settings", getKeySortedMap(extendedConfig.getExtendedSettingsProperties()));
                    object.put("ElasticSearch Properties", getKeySortedMap(extendedConfig.getESDestinationProperties()));
                    object.put("Custom Content Types", getKeySortedMap(extendedConfig.getCustomContentTypesSettings()));
                    object.put("Gateway Destination Properties", getKeySortedMap(extendedConfig.getGatewayDestinationProperties()));
                    object.put("Service Registries", getServiceRegistrySettings(extendedConfig.getServiceRegistries()));
                    object.put("Security Settings", getSecuritySettings(extendedConfig.getSecuritySettings()));
                    // The alias map is put as it is and is not key-sorted like the property maps
                    // above.
                    object.put("Aliases", extendedConfig.getAliasMap());
                    object.put("AWS Configurations", getAWSConfigurations(extendedConfig.getAWSConfigurations()));
                    // These three sections are built again on every /settings request from the
                    // current global configuration.
                    object.put("Microgateway Settings", getMicrogatewaySettings());
                    object.put("Keystore Settings", getKeystoreSettings());
                    object.put("Truststore Settings", getTruststoreSettings());
                    writeJsonResponse(resp, object.toString(JSON_INDENT));
                } catch (JSONException | IOException e) {
                    writeExceptionResponse(resp, e, "settings");
                }
            } else if (adminContext.isAssets(req.getRequestURI())) {
                try {
                    writeJsonResponse(resp, new DeployOverview().getAPIOverview(true));
                } catch (JSONException | IOException e) {
                    writeExceptionResponse(resp, e, "assets");
                }
            } else if (adminContext.isMetrics(req.getRequestURI())) {
                try {
                    writeJsonResponse(resp, new MetricsLayout().getMetricsAsJson());
                } catch (JSONException | IOException e) {
                    writeExceptionResponse(resp, e, "metrics");
                }
            } else {
                // Any GET path other than the four admin endpoints gets 400 with an empty body,
                // not 404.
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }

    /**
     * Returns a copy of the map with its keys sorted, which is easier to read for humans.
     *
     * @param m properties
     * @return Map<String,String> with sorted keys
     */
    private Map<String, String> getKeySortedMap(Map<String, String> m) {
        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones:
        // "Zeta" comes before "alpha". A null key, or a null map, throws NullPointerException.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.putAll(m);
        return treeMap;
    }

    /**
     * Only the shutdown path accepts POST. Authorization comes first, so an unauthorized caller
     * gets 401 even for an unknown path.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (!isAuthorized(req)) {
            setUnauthorized(resp);
        } else {
            AdminContext adminContext = Microgateway.getGlobalContext().getAdminContext();

            if (adminContext.isShutdown(req.getRequestURI())) {

                IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
                // delete the alive file
                File f = new File(configuration.getAliveFilename());
                if (!f.exists()) {
                    // 404 means there is no alive file to remove, as on a second shutdown request
                    // after the first one succeeded.
                    resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                } else {
                    boolean deleted = FileUtil.delete(f);
                    if (deleted) {
                        resp.setStatus(HttpServletResponse.SC_OK);
                    } else {
                        // 409 means the file exists but FileUtil.delete reported that it was not
                        // deleted.
                        resp.setStatus(HttpServletResponse.SC_CONFLICT);
                    }
                }
            } else {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }


    /**
     * Calculates if the credentials in the Authorization request header of
     * {@link HttpServletRequest} match the credentials contained in the
     * {@link IConfiguration}.
     *
     * @param req
     *            the HttpServletRequest which potentially contains the
     *            Authorization header.
     * @return true if no credentials are configured or the credentials match
     *         both.
     */
    private boolean isAuthorized(HttpServletRequest req) {
        // read from configuration
        IConfiguration conf = Microgateway.getGlobalContext().getConfiguration();
        String adminUser = conf.getAdminUser();
        String adminPassword = conf.getAdminPassword();

        // no user set means no restriction to access
        if (Strings.isEmpty(adminUser)) {
            // Only the user setting turns the check on: a configured password with an empty user
            // still leaves every endpoint open.
            return true;
        }
        // compare with given credentials
        String[] userPwd = getAuthorizationHeader(req);
        String headerUser = userPwd.length > 0 ? userPwd[0] : "";
        // A decoded value with no colon, such as "admin", yields one element, so the password
        // compares as an empty string. "admin:pa:ss" yields user "admin" and password "pa:ss".
        String headerPwd = userPwd.length > 1 ? userPwd[1] : "";
        // Both parts must match exactly. With a user configured, a request without an
        // Authorization header compares an empty user and is refused. A null configured password
        // never matches.
        return headerUser.equals(adminUser) && headerPwd.equals(adminPassword);
    }

    /**
     * Retrieves the decoded credentials in the Authorization header of the
     * request.
     *
     * @param req
     *            the request containing a (possibly empty) authorization header
     * @return the decoded credentials if any as array containing [user,password].
     */
    private String[] getAuthorizationHeader(HttpServletRequest req) {
        // This stays empty when no matching header is found, and split then returns a single empty
        // string, never an empty array.
        String decodededCredentials = "";
        Enumeration<String> headers = req.getHeaderNames();

        // find Authorization header
        while (headers.hasMoreElements()) {
            String headerName = headers.nextElement();
            // The name is compared case-sensitively against the enumerated header names, so only a
            // name given exactly as "Authorization" is read.
            if ("Authorization".equals(headerName)) {
                decodededCredentials = Base64Encoding.decodeHeader(req.getHeader(headerName));
            }
        }
        // only the first colon separates user and password
        return decodededCredentials.split(":", 2);
    }

    /**
     * Writes a http response which requests authorization.
     *
     * @param resp
     */
    private void setUnauthorized(HttpServletResponse resp) {
        {
            resp.addHeader("WWW-Authenticate", "Basic Realm = 'Microgateway Server'");
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    /**
     * Write responseValue to the writer of resp.
     */
    private void writeJsonResponse(HttpServletResponse resp, String responseValue) throws IOException {
        resp.addHeader("Content-Type", "application/json");
        resp.getWriter().println(responseValue);
        resp.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Write exception responseValue to the writer of resp.
     */
    private void writeExceptionResponse(HttpServletResponse resp, Exception e, String functionTxt) {
        try {
            resp.getWriter().println("Exception in " + functionTxt + ": " + e.toString());
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IOException e1) {
            // ignored, nothing more can be written to the response
        }
    }

    /**
     * Builds a Map that represents the current Microgateway settings for JSON exports.
     *
     * @return a Map with setting keys that has to be converted to String
     */
    private Map<String, Object> getMicrogatewaySettings() {
        Map<String, Object> mgSettings = new HashMap<String, Object>();
        IConfiguration conf = Microgateway.getGlobalContext().getConfiguration();

        IBeanProvider bean = ConfigProvider.getInstance().getBeanProvider();
        // The casts throw ClassCastException if the beans named "passman" or "userManager" have
        // another type. If getBean returns null, the getStatus calls below throw
        // NullPointerException.
        IMicrogatewayPasswordManager pwManager = (IMicrogatewayPasswordManager) bean.getBean("passman");
        IUserManager userManager = (IUserManager) bean.getBean("userManager");
        String appSyncStatus = (ApplicationSynchronizer.isActive() ? "active" : "inactive");
        mgSettings.put("Application Synchronization", appSyncStatus);
        mgSettings.put("JVM options", conf.getJvmOptions());
        mgSettings.put("Logging Level", conf.getLogLevel());
        mgSettings.put("Max Parallel Connections", Integer.toString(conf.getMaxParallelConnections()));
        mgSettings.put("Passman Environment", pwManager.getStatus());
        mgSettings.put("User Authentication", userManager.getStatus());
        return mgSettings;
    }

    /**
     * gets trustore data from TruststoreManager, formats relevant infos as Map
     *
     * @return Map of formatted trustore data
     */
    private Map<String, Object> getTruststoreSettings() {
        // A new TruststoreManager is made on each call, so the truststore details are fetched anew
        // for every /settings request.
        TruststoreManager tm = new TruststoreManager(Microgateway.getGlobalContext().getConfiguration());
        Map<String, Object> trustmap = new HashMap<String, Object>();
        TruststoreInfo ti = tm.getTruststoreInfo();
        if (ti.isPresent()) {
            try {
                // collect certificates and their expiry date
                JSONObject certmap = new JSONObject();
                for (CertificateEntry ce : ti.getCertificates()) {
                    // Entries are keyed by alias, so when two certificates share an alias only the
                    // expiry date of the last one is kept.
                    certmap.put(ce.getAliasName(), ce.getExpireDate());
                }

                trustmap.put("file", ti.getFileName());
                trustmap.put("certificates", certmap);
            } catch (JSONException e) { // NOSONAR
                // if an exception occurs return empty trustmap
            }
        } else {
            // The "-" entry keeps this section non-empty when no truststore is configured.
            trustmap.put("-", "no truststore given");
        }
        return trustmap;
    }

    /**
     * gets keystore data from TruststoreManager, formats relevant infos as Map
     *
     * @return Map of formatted keystore data
     */
    private Map<String, Object> getKeystoreSettings() {
        TruststoreManager tm = new TruststoreManager(Microgateway.getGlobalContext().getConfiguration());
        Map<String, Object> keymap = new HashMap<String, Object>();
        KeystoreInfo ki = tm.getKeystoreInfo();
        if (ki.isPresent()) {
            try {
                // collect the readable keys and their algorithm
                JSONObject keyAlgorithms = new JSONObject();
                for (KeyEntry ke : ki.getKeys()) {
                    // Keys marked as failed are left out. The file name is still reported when
                    // every key failed, and "keys" is then an empty object.
                    if (!ke.isFailed()) {
                        keyAlgorithms.put(ke.getAliasName(), ke.getAlgorithm());
                    }
                }

                keymap.put("file", ki.getFileName());
                keymap.put("keys", keyAlgorithms);
            } catch (JSONException e) { // NOSONAR
                // if an exception occurs return empty keymap
            }
        } else {
            keymap.put("-", "no keystore given");
        }
        return keymap;
    }

    /**
     * @param serviceRegistries List<ServiceRegistryModel> serviceRegistries
     * @return Map<String, JSONObject> registryObjectsMap
     * @throws JsonProcessingException
     * @throws JSONException
     */
    private Map<String, JSONObject> getServiceRegistrySettings(List<ServiceRegistryModel> serviceRegistries)
            throws JsonProcessingException, JSONException {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, JSONObject> registryObjectsMap = new HashMap<String, JSONObject>();
        for (ServiceRegistryModel registry : serviceRegistries) {
            // Registries are keyed by name, so a later registry with a duplicate name replaces the
            // earlier one. Each model is written by Jackson and parsed back into a Jettison
            // object, so the output follows the model's Jackson mapping.
            registryObjectsMap.put(registry.getName(), new JSONObject(mapper.writeValueAsString(registry)));
  
        }
        return registryObjectsMap;
    }

    /**
     * @param awsConfigurationAliases List<AWSConfigurationAlias> awsConfigurationAliases
     * @return List<JSONObject> awsConfigurations
     * @throws JsonProcessingException
     * @throws JSONException
     */
    private List<JSONObject> getAWSConfigurations(List<AWSConfigurationAlias> awsConfigurationAliases)
            throws JsonProcessingException, JSONException {
        ObjectMapper mapper = new ObjectMapper();
        List<JSONObject> awsConfigurations = new ArrayList<JSONObject>();
        for (AWSConfigurationAlias awsConfigurationAlias : awsConfigurationAliases) {
            // This is a list rather than a map, so every configuration appears in input order,
            // duplicates included.
            awsConfigurations.add(new JSONObject(mapper.writeValueAsString(awsConfigurationAlias)));
        }
        return awsConfigurations;
    }

    private JSONObject getSecuritySettings(SecuritySettings securitySettings)
            throws JsonProcessingException, JSONException {
        ObjectMapper mapper = new ObjectMapper();
        // A null SecuritySettings is written as "null", which the JSONObject constructor rejects
        // with JSONException. doGet then reports this as a settings failure.
        return new JSONObject(mapper.writeValueAsString(securitySettings));
    }
}
