/*
 * Keeps the microgateway's local applications, their API registrations, authentication strategies
 * and stored passwords in step with an API Gateway by polling its REST search resources. Each pass
 * of run first removes local applications and registrations the gateway no longer returns, then
 * fetches changed records in one of three modes chosen from the configured sync value. Incremental
 * fetches send a "from" timestamp one above the newest lastUpdated seen, and every record
 * processed raises that mark. Fetched applications are written to the application manager bean,
 * and their strategies and passman data to the strategy and password managers. A static flag tells
 * other threads whether the polling loop is running.
 */
package com.zallador.microgateway.sync.applications;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.zallador.apigateway.api.model.administration.PassmanData;
import com.zallador.apigateway.api.model.application.Application;
import com.zallador.apigateway.api.model.application.RegisteredApplication;
import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;
import com.zallador.microgateway.auth.IMicrogatewayPasswordManager;
import com.zallador.microgateway.deploy.MicrogatewayStrategyManager;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.service.ServiceManager;
import com.zallador.pg.utils.CollectionUtils;
import com.webmethods.sc.security.passman.PasswordWrapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Application synchronizer polls the API Gateway periodically to get the latest updates on applications,
 * registered applications and passman data.
 *
 */
public class ApplicationSynchronizer implements Runnable {
    private static final ILogger logger = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY).logger();

    private static final String APPLICATIONS = "applications";
    private static final String REGISTERED_APPLICATIONS = "registeredApplications";
    private static final String SEARCH = "_search";

    private static final String APPLICATIONS_SEARCH_RESOURCE = APPLICATIONS + "/" + SEARCH;
    private static final String REGISTERED_APPLICATIONS_SEARCH_RESOURCE = REGISTERED_APPLICATIONS + "/" + SEARCH;
    private static final String STRATEGY_SEARCH_RESOURCE = "strategies" + "/" + SEARCH;

    /**
     * Newest lastUpdated seen on a registered application; static, so it is shared by every
     * instance and starts at 0, making the first registered-application poll ask from 1.
     */
    private static long regAppLastModified = 0;

    /**
     * Volatile and static so a thread other than the poller reads the current loop state through
     * isActive().
     */
    static volatile boolean isActive = false;

    /**
     * Newest application lastUpdated seen by this instance; sent as "from" so only records changed
     * after it are returned.
     */
    private long lastUpdated;
    private String gatewayUrl;
    private String gatewayUser;
    private String gatewayPassword;
    private Set<ApplicationSyncType> syncTypes = new HashSet<>();
    /**
     * Raw comma-separated configuration value, kept only when IDS is among the sync types and
     * split into entity ids by pollApplicationsForIds.
     */
    private String applicationsToSync;
    private int pollingInterval;
    private int connectionTimeout;

    public ApplicationSynchronizer(Configuration configuration) {
        gatewayUrl = configuration.getGatewayURL();
        gatewayUser = configuration.getGatewayUser();
        gatewayPassword = configuration.getGatewayPassword();
        // A value of "all" gives {ALL}, "registeredApplications" gives {REGISTEREDAPPLICATIONS},
        // and "app1,app2" gives {IDS}, since unknown tokens map to IDS.
        syncTypes.addAll(getApplicationsToSync(configuration.getApplicationsToSync()));
        // Computed from the already parsed sync types, so it must run after them: ALL starts from
        // 0, other modes from the newest local application.
        lastUpdated = getLastUpdatedApplicationTime(syncTypes);
        pollingInterval = configuration.getASPollingIntervalSecs();
        connectionTimeout = configuration.getASConnectionTimeoutSecs();
        if (syncTypes.contains(ApplicationSyncType.IDS)) {
            applicationsToSync = configuration.getApplicationsToSync();
        }
    }

    @Override
    public void run() {
        // Returning here leaves isActive false, since the flag is only set once a URL is present.
        if (CollectionUtils.isBlank(gatewayUrl)) {
            logger.debugString(() -> "Elasticsearch base url is empty. Stopping applications sync");
            return;
        }

        setActive(true);

        // The loop ends on a connection or unknown-host failure, or on an interrupt during the
        // sleep. Every other exception is logged and the next poll runs after the interval.
        while(true) {
            try {
                // clean up any dead applications and registered applications
                cleanup();
                sync();
            } catch (ConnectException | UnknownHostException e) {
                logger.errorString("Stopping application sync. Cause: " + e.getLocalizedMessage());
                break;
            } catch (Exception e) {
                logger.traceString("Exception in application sync: " + e.getLocalizedMessage() + ". Stopping application sync");
            } finally {
                try {
                    // Being in finally, the sleep also follows a connection failure, so the loop
                    // waits one interval before breaking; a polling interval of 30 sleeps 30000
                    // ms.
                    Thread.sleep(pollingInterval * 1000);
                } catch (InterruptedException e) {
                    logger.errorString("Exception occurred: " + e.getLocalizedMessage());
                    // Restores the interrupt flag cleared by the sleep so the caller can still see
                    // it.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        setActive(false);
    }

    private static void setActive(boolean active) {
        isActive = active;
    }

    public static boolean isActive() {
        return isActive;
    }

    private static void setRegAppLastModified(long val) {
        regAppLastModified = val;
    }

    private void sync() throws Exception {
        // Priority is ALL (or no setting) first, then REGISTEREDAPPLICATIONS, then IDS; a value
        // such as "all,app1" yields {ALL, IDS} and polls everything.
        if (syncTypes.isEmpty() || syncTypes.contains(ApplicationSyncType.ALL)) {
            pollAllApplications();
        } else if (syncTypes.contains(ApplicationSyncType.REGISTEREDAPPLICATIONS)) {
            pollRegisteredApplications();
        } else {
            pollApplicationsForIds();
        }
    }

    // Polls all applications
    private void pollAllApplications() throws Exception {
        logger.debugString(() -> "lastUpdated: " + lastUpdated);
        // poll for all applications
        poll(getSearchResourceURL(lastUpdated, Collections.emptySet(), Collections.emptySet(), Application.class));

        // poll for all new registered applications, excluding none
        pollNewRegisteredApplications(Collections.emptySet());
    }

    // Polls application for registered api ids
    private void pollRegisteredApplications() throws Exception {
        // get all registered api ids
        Enumeration<String> apiIds = getServiceManager().names();
        // Enumeration.toString does not list the ids, so this logs only the object.
        logger.debugString(() -> "apiIds: " + apiIds);
        Set<String> uniqueIds = new HashSet<>();
        // Collects the entity ids of every application registered to any locally known API; the
        // set removes duplicates across APIs.
        while (apiIds.hasMoreElements()) {
            getApplicationManager().getRegisteredApplications(apiIds.nextElement())
                    .forEach(application -> uniqueIds.add(application.getEntityId()));
        }

        // With no registered applications the application search is skipped, since an empty id set
        // would add no ids filter.
        if (!uniqueIds.isEmpty()) {
            String resourceURL = getSearchResourceURL(lastUpdated, uniqueIds, Collections.emptySet(), Application.class);
            poll(resourceURL);
        }

        // The ids just searched are excluded so that registered applications already covered by
        // the application poll are not fetched twice.
        pollNewRegisteredApplications(uniqueIds);
    }

    // Polls applications for application ids
    private void pollApplicationsForIds() throws  IOException {
        if (CollectionUtils.isEmpty(applicationsToSync)) {
            return;
        }
        // poll applications for given ids
        String resourceURL = getSearchResourceURL(lastUpdated,  new HashSet<>(Arrays.asList(applicationsToSync.split(","))), Collections.emptySet(), Application.class);
        poll(resourceURL);
    }

    private void poll(String resourceURL) throws IOException {
        String responsePayload = executeRequest(resourceURL);
        // An empty response ends the poll without touching lastUpdated.
        if (CollectionUtils.isEmpty(responsePayload)) {
            return;
        }
        processApplicationsResponse(responsePayload);
    }

    private void processApplicationsResponse(String payload) throws IOException {
        // parse string payload and update applications
        List<Application> applications = parseObjects(payload, Application.class);
        logger.debugString(() -> "applications: " + applications.size());

        if (applications.isEmpty()) {
            return;
        }

        // Raises the high-water mark per record, so if lastUpdated is 100 and records carry 150
        // and 120, it ends at 150 and the next poll asks from 151.
        for (Application application : applications) {
            if (application.getLastUpdated() > lastUpdated) {
                lastUpdated = application.getLastUpdated();
            }
            // Strategies and passwords for the application are stored before the application
            // itself is updated.
            processStrategies(application);
            updateApplication(application);
        }

        // poll registered applications for the application ids gather above
        Set<String> applicationIds = new HashSet<>();
        applications.forEach(application -> applicationIds.add(application.getEntityId()));

        // Timestamp -1 omits "from", so the current registrations of every returned application
        // are fetched regardless of age.
        String resourceURL = getSearchResourceURL(-1, applicationIds, Collections.emptySet(), RegisteredApplication.class);
        payload = executeRequest(resourceURL);
        if (CollectionUtils.isEmpty(payload)) {
            return;
        }

        // parse string payload and update registered applications
        List<RegisteredApplication> registeredApplications = parseObjects(payload, RegisteredApplication.class);
        for (RegisteredApplication registeredAppln : registeredApplications) {
            // Whatever remains in applicationIds after this loop had no registration in the
            // response.
            applicationIds.remove(registeredAppln.getApplicationId());
            getApplicationManager().updateRegisterApplications(registeredAppln.getApplicationId(), registeredAppln.getApiIds());
        }
        // update registered applications with empty data
        for (String id : applicationIds) {
            // A null API list is passed for applications the gateway reports as having no
            // registrations.
            getApplicationManager().updateRegisterApplications(id, null);
        }
        logger.debugString(() -> "end");
    }

    private  void processStrategies(Application app) throws IOException {
        // Applications without strategy ids make no request.
        if (app.getAuthStrategyIds() == null || app.getAuthStrategyIds().isEmpty()) {
            return;
        }
        // The strategy search appends includeSecrets=true, for example
        // "strategies/_search?ids=s1&includeSecrets=true".
        String resourceURL = getSearchResourceURL(-1, app.getAuthStrategyIds(), Collections.emptySet(), BaseStrategy.class);
        String payload = executeRequest(resourceURL);
        if (CollectionUtils.isEmpty(payload)) {
            return;
        }
        List<BaseStrategy> strategies = parseObjects(payload, BaseStrategy.class);
        for (BaseStrategy strategy : strategies) {
            MicrogatewayStrategyManager.getInstance().createStrategy(strategy);
        }
        IMicrogatewayPasswordManager microgatewayPasswordManager = (IMicrogatewayPasswordManager) ConfigProvider.getInstance().getBeanProvider().getBean("passman");
        // Reads the same payload a second time under the "passmanData" root; a missing root yields
        // an empty list.
        List<PassmanData> passmanData = parseObjects(payload, "passmanData", PassmanData.class);
        for (PassmanData data : passmanData) {
            logger.debugString(() -> "Storing password with handle: " + data.getId());
            PasswordWrapper wrapper = new PasswordWrapper(data.getPw(), data.getEncryptorId(), data.getSaltString(), data.getIterationCount());
            // The password wrapper is built from the already encrypted value, encryptor id, salt
            // and iteration count and stored under the handle the strategy data refers to.
            microgatewayPasswordManager.storeInternalAlreadyEncrypted(data.getId(), wrapper);
        }
    }

    private void pollNewRegisteredApplications(Set<String> idsToExclude) throws Exception {
        // Uses the shared static mark, not lastUpdated, so registered applications are tracked on
        // their own timeline.
        String resourceURL = getSearchResourceURL(regAppLastModified, Collections.emptySet(), idsToExclude, RegisteredApplication.class);
        String responsePayload = executeRequest(resourceURL);
        if (CollectionUtils.isEmpty(responsePayload)) {
            return;
        }

        // parse string payload and update registered applications
        List<RegisteredApplication> registeredApplications = parseObjects(responsePayload, RegisteredApplication.class);
        for (RegisteredApplication registeredAppln : registeredApplications) {
            // Same high-water logic as for applications, but the mark is static and thus shared
            // across instances.
            if (registeredAppln.getLastUpdated() > regAppLastModified) {
                setRegAppLastModified(registeredAppln.getLastUpdated());
            }
            updateRegisteredApplication(registeredAppln);
        }
    }

    private void updateApplication(Application application) {
        try {
            // Failures are logged per application so one bad record does not stop the rest of the
            // batch.
            getApplicationManager().updateApplication(application);
        } catch (Exception e) {
            logger.errorString("Exception occurred in updateApplication(): " + e);
        }
    }

    private IApplicationManager getApplicationManager() {
        // Looked up on every call rather than cached, so each use gets whatever bean the provider
        // currently returns.
        return (IApplicationManager) ConfigProvider.getInstance().getBeanProvider().getBean("applicationManager");
    }

    private ServiceManager getServiceManager() {
        return (ServiceManager) ConfigProvider.getInstance().getBeanProvider().getBean("restServiceManager");
    }

    /**
     * Returns the first application found for the id, or null when the request fails, the response
     * is empty or no application is parsed; a request failure is logged instead of thrown.
     */
    private Application getApplication(String applicationId) throws JsonProcessingException {
        String resourceURL = getSearchResourceURL(-1, Collections.singleton(applicationId), Collections.emptySet(), Application.class);
        String response = null;
        try {
            response = executeRequest(resourceURL);
        } catch (IOException e) {
            logger.errorString("Exception occurred in getApplication(): " + e);
        }

        if (!CollectionUtils.isEmpty(response)) {
            List<Application> applications = parseObjects(response, Application.class);
            if (!applications.isEmpty()) {
                return applications.get(0);
            }
        }
        return null;
    }

    /**
     * Only API ids not already consumed locally count as new. When there are new ones and the
     * application is unknown, it is fetched and, if found, created first so the registration has an
     * application to attach to.
     */
    private void updateRegisteredApplication(RegisteredApplication regApp) throws Exception {
        String appId = regApp.getApplicationId();
        // Worked case: local consumed {a1,a2} and gateway list {a2,a3} leave newIds {a3}, so a3
        // counts as new.
        Set<String> existingIds = new HashSet<>(getApplicationManager().getConsumedAPIs(appId));
        Set<String> newIds = new HashSet<>(regApp.getApiIds());
        newIds.removeAll(existingIds);

        // Create the application locally if new APIs are registered for an application not known yet
        if(!newIds.isEmpty() && getApplicationManager().getApplication(appId) == null) {
            Application application = getApplication(appId);
            if (application != null) {
                getApplicationManager().createApplication(application);
            }
        }

        // Runs in every case, replacing the registration with the gateway's full API list.
        getApplicationManager().updateRegisterApplications(appId, regApp.getApiIds());
    }

    /**
     * Applications are cleaned before registrations, so registrations of removed applications are
     * already cleared when the second step runs.
     */
    private void cleanup() throws IOException {
        cleanupApplications();
        cleanupRegisteredApplications();
    }

    private void cleanupApplications() throws IOException {
        Set<String> oldApplicationIds = new HashSet<>();
        getApplicationManager().getApplications().forEach(application -> oldApplicationIds.add(application.getEntityId()));

        // Asks the gateway which of the local application ids it still has, with no timestamp
        // filter.
        String resourceURL = getSearchResourceURL(-1, oldApplicationIds, Collections.emptySet(), Application.class);
        String responsePayload = executeRequest(resourceURL);

        Set<String> newApplicationIds = new HashSet<>();
        if (!CollectionUtils.isEmpty(responsePayload)) {
            try {
                List<Application> applications = parseObjects(responsePayload, Application.class);
                for (Application application : applications) {
                    newApplicationIds.add(application.getEntityId());
                }
            } catch (Exception e) {
                logger.debugString(() -> "Error in application sync while parsing applications payload. " + e.getMessage());
                // A parse failure returns before the removal loop, so no application is removed on
                // that pass.
                return;
            }
        }

        // What is left are local ids the gateway did not return.
        oldApplicationIds.removeAll(newApplicationIds);
        for (String applicationId : oldApplicationIds) {
            try {
                // The registration is cleared before the application is removed; each id is
                // handled in its own try so one failure does not stop the others.
                getApplicationManager().updateRegisterApplications(applicationId, null);
                getApplicationManager().removeApplication(applicationId);
            } catch (Exception e) {
                logger.debugString(() -> "Error in application sync while updating registered applications. " + e.getMessage());
            }
        }
    }

    private void cleanupRegisteredApplications() throws IOException {
        Set<String> existingIds = new HashSet<>();
        // Gathers the application ids registered to each locally known service's API.
        getServiceManager().getServices().forEach(s -> existingIds.addAll(getRegisteredApplicationIds(s.getApiId())));

        String resourceURL = getSearchResourceURL(-1, existingIds, Collections.emptySet(), RegisteredApplication.class);
        String responsePayload = executeRequest(resourceURL);
        Set<String> newIds = new HashSet<>();
        // Parsing an empty payload yields an empty list, so newIds stays empty in that case.
        parseObjects(responsePayload, RegisteredApplication.class).forEach(ra -> newIds.add(ra.getApplicationId()));
        existingIds.removeAll(newIds);
        // Registrations of applications the gateway did not return are set to null.
        existingIds.forEach(id -> getApplicationManager().updateRegisterApplications(id, null));
    }

    private Set<String> getRegisteredApplicationIds(String apiId) {
        Set<String> regAppIds = new HashSet<>();
        List<Application> apps = getApplicationManager().getRegisteredApplications(apiId);
        // A null list from the manager is treated as no registrations.
        if (apps != null) {
            apps.forEach(app -> regAppIds.add(app.getApplicationID()));
        }
        return regAppIds;
    }

    private String executeRequest(String resourceURL) throws IOException {
        // Builds a URL such as gatewayUrl + "/rest/apigateway/applications/_search?from=1" and
        // sends a GET with the configured credentials and connection timeout.
        return HttpClientUtils.executeGet(gatewayUrl + "/rest/apigateway" + "/" + resourceURL,
                gatewayUser, gatewayPassword, connectionTimeout);
    }

    /**
     * Reads the payload as a tree, takes the array under rootElement, and maps each element to
     * clazz by writing it back to a string and reading it as that type.
     */
    private <E> List<E> parseObjects(String payload, String rootElement, Class<E> clazz) throws JsonProcessingException {
        if (CollectionUtils.isEmpty(payload)) {
            return Collections.emptyList();
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode resultNode = mapper.readTree(payload);
            // A non-array value under the root throws ClassCastException, which the general catch
            // below turns into an empty list.
            ArrayNode entities = (ArrayNode) resultNode.get(rootElement);
            if (entities == null) {
                return Collections.emptyList();
            }

            List<E> result = new ArrayList<>();
            for (JsonNode entity : entities) {
                String json = mapper.writeValueAsString(entity);
                result.add(mapper.readValue(json, clazz));
            }
            return result;
        } catch (JsonProcessingException e) {
            throw e;
        } catch (Exception e) {
            logger.debugString(() -> "Error in application sync while parsing " + clazz + " objects. " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private <E> List<E> parseObjects(String payload, Class<E> clazz) throws JsonProcessingException {
        if (CollectionUtils.isEmpty(payload)) {
            return Collections.emptyList();
        }

        // Picks the response root from the type: Application reads "applications", BaseStrategy
        // reads "strategies", and anything else reads "registeredApplications".
        String rootElement = clazz == Application.class ? APPLICATIONS
                : clazz == BaseStrategy.class ? "strategies"
                : REGISTERED_APPLICATIONS;
        return parseObjects(payload, rootElement, clazz);
    }

    /**
     * A timestamp of -1 means no "from" filter; any other value is sent plus one. Worked case:
     * timestamp 0, ids {a} and Application give "applications/_search?from=1&ids=a".
     */
    private String getSearchResourceURL(long timestamp, Set<String> ids, Set<String> idsToExclude, Class<?> clazz) {
        StringBuilder url = new StringBuilder(getSearchResource(clazz));
        boolean queryParamAdded = false;

        // The "?" is added only when at least one of the three filters will follow it.
        if (timestamp > -1 || !ids.isEmpty() || !idsToExclude.isEmpty()) { // add ? if any query parameters
            url.append("?");
        }
        if (timestamp > -1) {
            url.append("from").append("=").append(String.valueOf(timestamp + 1));
            queryParamAdded = true;
        }
        if (!ids.isEmpty()) {
            if (queryParamAdded) {
                url.append("&");
            }
            url.append("ids").append("=").append(getIdsString(ids));
            queryParamAdded = true;
        }
        if (!idsToExclude.isEmpty()) {
            if (queryParamAdded) {
                url.append("&");
            }
            url.append("idsToExclude").append("=").append(getIdsString(idsToExclude));
        }

        if (clazz == BaseStrategy.class) {
            // Chooses "&" or "?" for includeSecrets by whether a "from" or "ids" parameter was
            // already written.
            url.append(queryParamAdded ? "&includeSecrets=true" : "?includeSecrets=true");
        }

        return url.toString();
    }

    private String getSearchResource(Class<?> clazz) {
        if (clazz == BaseStrategy.class) {
            return STRATEGY_SEARCH_RESOURCE;
        }
        // Any class other than BaseStrategy or Application maps to the registered-applications
        // search.
        return Application.class == clazz ? APPLICATIONS_SEARCH_RESOURCE : REGISTERED_APPLICATIONS_SEARCH_RESOURCE;
    }


    private String getIdsString(Set<String> ids) {
        // Ids are joined with commas in the set's iteration order, which HashSet does not fix.
        return String.join(",", ids);
    }

    /**
     * With ALL the sync starts from 0 and fetches everything; otherwise it starts from the newest
     * lastUpdated among local applications, or 0 when there are none.
     */
    private static long getLastUpdatedApplicationTime(Set<ApplicationSyncType> syncTypes) {
        if (syncTypes.contains(ApplicationSyncType.ALL)) {
            return 0L;
        }
        IApplicationManager applicationManager = (IApplicationManager) ConfigProvider.getInstance().getBeanProvider().getBean("applicationManager");
        long lastUpdated = 0;
        for (Application application : applicationManager.getApplications()) {
            if (application.getLastUpdated() > lastUpdated) {
                lastUpdated = application.getLastUpdated();
            }
        }
        return lastUpdated;
    }

    /**
     * Each comma-separated token becomes a sync type; empty input gives an empty set, which sync
     * treats like ALL.
     */
    private static Set<ApplicationSyncType> getApplicationsToSync(String value) {
        if (CollectionUtils.isEmpty(value)) {
            return Collections.emptySet();
        }
        Set<ApplicationSyncType> syncTypes = new HashSet<>();
        String[] types = value.split(",");
        for (String type : types) {
            ApplicationSyncType syncType = ApplicationSyncType.fromString(type);
            if (syncType != null) {
                syncTypes.add(syncType);
            } else {
                // Any token that is not a sync type name, such as an application id, marks the IDS
                // mode.
                syncTypes.add(ApplicationSyncType.IDS);
            }
        }
        return syncTypes;
    }

    public enum ApplicationSyncType {
        IDS,
        REGISTEREDAPPLICATIONS,
        ALL;

        /**
         * Matches constant names ignoring case, so "registeredapplications" and "All" match, and
         * returns null when nothing matches.
         */
        public static ApplicationSyncType fromString(String text) {
            for (ApplicationSyncType type: ApplicationSyncType.values()) {
                if (type.toString().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return null;
        }
    }
}
