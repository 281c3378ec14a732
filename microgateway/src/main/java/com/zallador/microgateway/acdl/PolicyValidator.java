/*
 * Decides which policy actions, policies and APIs the microgateway can run, and remembers the
 * failures for later checks and messages. Callers validate actions first with
 * validatePolicyAction, then policies with validatePolicy, which looks up the failed action IDs,
 * then APIs with validateAPI and getPolicyInfo, which look up the failed policy IDs. An action
 * fails when its template or any nested parameter is unsupported, when an identification type is
 * unsupported, or when its transport protocol has no configured port. The inner validator classes
 * run the transport, traffic-monitoring and OAuth2 checks and write errMsg or warningMsg on the
 * enclosing object.
 */
package com.zallador.microgateway.acdl;

import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.apigateway.api.model.alias.AuthServerAlias;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.policy.PolicyActionParameter;
import com.zallador.apigateway.runtime.provider.factory.convertors.IAMPolicyActionConvertor;
import com.zallador.microgateway.deploy.Delegators;
import com.zallador.microgateway.deploy.PoliciesAndType;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Strings;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.mediators.MediatorNames;
import com.zallador.pg.security.GlobalAuthStrategyFactory;
import com.zallador.pg.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyValidator {
    
    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
    private static final ILogger logger = LOG_RES.logger();      
    
    /**
     * IDs of actions that failed validatePolicyAction. validatePolicy reads this set, so actions
     * must be validated before the policies that use them.
     */
    private Set<String> invalidPolicyActions;
    /**
     * IDs of policies holding at least one failed action, global or not. reset does not clear this
     * set.
     */
    private Set<String> invalidPolicies;
    /**
     * Non-global policies that failed since the last reset. Any entry makes validateAPI return
     * false for every API checked until reset, even an API that does not list that policy.
     */
    private Set<String> invalidNonGlobalPolicies;
    /**
     * Holds both action IDs and policy IDs as keys. An action ID maps to the template key that
     * failed; a policy ID maps to a comma-separated list of such keys built by addPolicyInfo.
     */
    private Map<String, String> policyInfo;
    /**
     * Set from outside and read by the OAuth2 check, so it must be set before actions are
     * validated or the scope-mapping warning is decided on a stale value.
     */
    private boolean gatewayScopePresent;
    /**
     * Last routing action that passed validatePolicyAction. A later routing action replaces it.
     */
    private PolicyAction routingPolicyAction;
    private String errMsg;
    private String warningMsg;
    
    public PolicyValidator() {
        super();
        invalidPolicyActions = new HashSet<String>();
        invalidPolicies = new HashSet<String>();
        invalidNonGlobalPolicies = new HashSet<String>();
        policyInfo = new HashMap<String, String>();
        gatewayScopePresent = false;
        routingPolicyAction = null;
        errMsg = null;
        warningMsg = null;        
    }
    
    /**
     * Clears only the non-global failures, both messages and the routing action. Failed action and
     * policy IDs, policyInfo and gatewayScopePresent remain, so an action rejected once stays
     * rejected for policies validated later.
     */
    public void reset() {
        invalidNonGlobalPolicies.clear();
        errMsg = null;
        warningMsg = null;
        routingPolicyAction = null;
    }
    
    public boolean isGatewayScopePresent() {
        return gatewayScopePresent;
    }
    
    public void setGatewayScopePresent(boolean gatewayScopePresent) {
        this.gatewayScopePresent = gatewayScopePresent;
    }
    
    public String getErrMsg() {
        return errMsg;
    }
    
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
    
    public String getWarningMsg() {
        return warningMsg;
    }
    
    private void setWarningMsg(String warningMsg) {
        this.warningMsg = warningMsg;
    }
    
    /**
     * The text after the colon is empty when getPolicyInfo finds nothing recorded.
     */
    public String getUnsupportedPolicyErrMsg(GatewayAPI gatewayAPI) {
        return "Unsupported policies used: " + getPolicyInfo(gatewayAPI);
    }
    
    public PolicyAction getRoutingPolicyAction() {
        return this.routingPolicyAction;
    }
    
    /**
     * Runs the support check, then the transport check, then the traffic-monitoring check,
     * stopping at the first failure. The traffic-monitoring check only warns and never fails. A
     * rejected action's template key goes into policyInfo only if no key is there yet. So a
     * failing parameter key, stored earlier by the parameter check, is kept.
     */
    public boolean validatePolicyAction(PolicyAction policyAction) {
        if (isPolicyActionSupported(policyAction) == false || transportPolicyMismatch(policyAction) || trafficMonitoringPolicyMismatch(policyAction)) {
            logger.traceString("policyAction not supported: " + policyAction);
            invalidPolicyActions.add(policyAction.getId());
            if (! policyInfo.containsKey(policyAction.getId())) {
            policyInfo.put(policyAction.getId(), policyAction.getTemplateKey());
            }
            return false;
        }
        
        if (PoliciesAndType.isRoutingPolicyAction(policyAction.getTemplateKey())) {
            this.routingPolicyAction = policyAction;
        }
        
        return true;
    }
    
    public boolean validatePolicy(Policy policy) {
        // Only action IDs already rejected by validatePolicyAction count. An action that was never
        // validated passes here.
        List<String> policyActionIds = policy.getPolicyActions();
        for (String policyActionId : policyActionIds) {
            if (invalidPolicyActions.contains(policyActionId)) {
                invalidPolicies.add(policy.getId());
                addPolicyInfo(policy.getId(), policyActionId);
                if (policy.isGlobal() == false) {
                    invalidNonGlobalPolicies.add(policy.getId());
                }
                // Returns at the first failed action, so each call adds at most one template key
                // to the policy's policyInfo entry.
                return false;
            }
        }
        return true;
    }
    
    /**
     * Fails if any listed policy failed, or if the non-global failure set is not empty.
     */
    public boolean validateAPI(GatewayAPI gatewayAPI) {
        List<String> policyIDs = gatewayAPI.getPolicies();
        for (String policyID : policyIDs) {
            if (invalidPolicies.contains(policyID)) {
                return false;
            }
        }
        return invalidNonGlobalPolicies.isEmpty();
    }
    
    /**
     * A new Delegators is made on each call. Because of && short-circuiting, the IAM check runs
     * only for a supported template key, and the parameter check only when IAM passes.
     */
    private boolean isPolicyActionSupported(PolicyAction policyAction) {
        Delegators delegators = new Delegators();
        return delegators.checkPolicyAction(policyAction.getTemplateKey())
                && isIAMSupported(delegators, policyAction)
                && isAllPolicyActionParametersSupported(delegators, policyAction.getParameters(), policyAction); 
    }
    
    /**
     * Walks the parameter tree depth first; a null or empty list counts as supported. An
     * unsupported template key at any depth is stored in policyInfo under the action ID and makes
     * the result false. Example: parameter a with an unsupported child b stores b for the action
     * and returns false.
     */
    private boolean isAllPolicyActionParametersSupported(Delegators delegators, List<PolicyActionParameter> policyActionParameterList, PolicyAction policyAction) {
        boolean isAllPolicyActionParametersSupported = true;
        if (policyActionParameterList != null && policyActionParameterList.isEmpty() == false) {
            for (PolicyActionParameter policyActionParameter : policyActionParameterList) {
                if (delegators.isUnSupportedPolicyActionParameters(policyActionParameter.getTemplateKey())) {
                    logger.traceString("policyActionParameter not supported: " + policyActionParameter.getTemplateKey());
                    policyInfo.put(policyAction.getId(), policyActionParameter.getTemplateKey());
                    return false;
                }
                // &= keeps the result false once a nested list has failed. The loop still goes on
                // to the remaining siblings, and a later unsupported sibling overwrites the stored
                // key.
                isAllPolicyActionParametersSupported &= isAllPolicyActionParametersSupported(delegators, policyActionParameter.getParameters(), policyAction);
            }
        }
        return isAllPolicyActionParametersSupported;
    }
    
    /**
     * An action without an IAM convertor passes. Otherwise one unsupported identification type
     * makes the result false, but the loop finishes so that each oAuth2Token type still runs the
     * OAuth2 check.
     */
    private boolean isIAMSupported(Delegators delegators, PolicyAction policyAction) {
        IAMPolicyActionConvertor iamConvertor = delegators.getIAMPolicyActionConvertor(policyAction.getTemplateKey());
        
        logger.traceString("start: " + iamConvertor);
        boolean supported = true;
        if (iamConvertor != null) {
            List<String> identificationTypes = iamConvertor.getIdentificationTypes(policyAction);
            for (String identificationType : identificationTypes) {
                if (! Delegators.isIAMSupported(identificationType)) {
                    supported = false;
                }
                
                if ("oAuth2Token".equals(identificationType)) {
                    // The OAuth2 result only reaches the trace log. Its effect is the warningMsg
                    // it may set; it never rejects the action.
                    OAuth2PolicyValidator validator = new OAuth2PolicyValidator(policyAction);
                    boolean isMismatchDetected = validator.isMismatch();
                    logger.traceString("OAUTH2 isMismatchDetected: " + isMismatchDetected);
                }
            }
        }
        logger.traceString("return: " + supported);
        return supported;
    }
    
    /**
     * Non-static inner class, so subclasses can call setErrMsg, setWarningMsg and
     * isGatewayScopePresent on the enclosing validator.
     */
    abstract class AbstractPolicyValidator  {
        
        protected PolicyAction policyAction;
        
        public AbstractPolicyValidator(PolicyAction policyAction) {
            this.policyAction = policyAction;
        }
        
        public abstract boolean isMismatch();
        
    }
    
    private boolean transportPolicyMismatch(PolicyAction policyAction) {
        TransportPolicyValidator validator = new TransportPolicyValidator(policyAction);
        return validator.isMismatch();
    }
    
    class TransportPolicyValidator extends AbstractPolicyValidator {
        
        private static final String TRANSPORT_POLICY_NAME = "entryProtocolPolicy";
        private static final String TRANSPORT_POLICY_PARAM_NAME = "protocol";    
        
        TransportPolicyValidator(PolicyAction policyAction) {
            super(policyAction);
        }
        
        /**
         * Only an entryProtocolPolicy action with a protocol parameter can mismatch, and only the
         * first such parameter is examined because both branches return. Example: HTTP port 0,
         * HTTPS port 8443 and protocols [http] give a mismatch and set errMsg, while [http, https]
         * passes.
         */
        @Override
        public boolean isMismatch() {
            if (TRANSPORT_POLICY_NAME.equals(this.policyAction.getTemplateKey())) {
                List<PolicyActionParameter> params = policyAction.getParameters();
                for (PolicyActionParameter param : params) {
                    if (TRANSPORT_POLICY_PARAM_NAME.equals(param.getTemplateKey())) {
                        List<String> transportProtocolValues = param.getValues();
                        IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
                        if ((configuration.getHttpPort() != 0 && transportProtocolValues.contains("http")) ||
                                (configuration.getHttpsPort() != 0 && transportProtocolValues.contains("https"))
                           )
                        {
                            return false;
                        } else {
                            setErrMsg("Transport policy mismatch, required protocol: " + transportProtocolValues);
                            return true;
                        }
                    }
                }
            }    
            return false;
        }
        
    }
    
    class TrafficMonitoringPolicyValidator extends AbstractPolicyValidator {
        
        private static final String MONITOR_SLA_POLICY_NAME = "monitorSLA";
        private static final String THROTTLING_POLICY_NAME = "throttle";
        private static final String LOG_INVOCATION_POLICY_NAME = "logInvocation";
        private static final String DESTINATION_PARAM_NAME = "destination";
        private static final String DESTINATION_TYPE_PARAM_NAME = "destinationType";
        private static final String DESTINATION_TYPE_LOCAL_LOG = "localLog";
        private static final String DESTINATION_TYPE_APIPORTAL = "APIPORTAL";
        private static final String DESTINATION_TYPE_CENTRASITE = "CENTRASITE";
        private static final String DESTINATION_TYPE_JDBC = "JDBC";
        private static final String DESTINATION_TYPE_SMTP = "SMTP";
        
        private List<String> unsupportedDestination = new ArrayList<String>();
        
        private List<String> trafficMonitoringPolicies = new ArrayList<String>();
        
        TrafficMonitoringPolicyValidator(PolicyAction policyAction) {
            super(policyAction);
            unsupportedDestination.add(DESTINATION_TYPE_SMTP);
            unsupportedDestination.add(DESTINATION_TYPE_JDBC);
            unsupportedDestination.add(DESTINATION_TYPE_CENTRASITE);
            unsupportedDestination.add(DESTINATION_TYPE_APIPORTAL);
            
            trafficMonitoringPolicies.add(MONITOR_SLA_POLICY_NAME);
            trafficMonitoringPolicies.add(THROTTLING_POLICY_NAME);
            trafficMonitoringPolicies.add(LOG_INVOCATION_POLICY_NAME);
        }
        
        @Override
        public boolean isMismatch() {
            
            // Matches by substring: the template key must contain one of the three names. Any
            // other action returns at once.
            if (trafficMonitoringPolicies.parallelStream().noneMatch(this.policyAction.getTemplateKey()::contains)) {
                return false;
            }
            List<PolicyActionParameter> params = policyAction.getParameters();
            // Only destinationType children of destination parameters are examined, and they can
            // produce warnings only. The method returns false in every case, so traffic-monitoring
            // actions are never rejected here.
            for (PolicyActionParameter param : params) {
                if (DESTINATION_PARAM_NAME.equals(param.getTemplateKey())) {
                    for (PolicyActionParameter parameter : param.getParameters()) {
                        if (DESTINATION_TYPE_PARAM_NAME.equals(parameter.getTemplateKey())) {
                            verifyDestinations(parameter);
                        }
                    }
                }
            }
            
            return false;
        }
        
        /**
         * A value warns when it contains any of the four unsupported type names as a substring.
         * The warning goes to the console error output and the log. Example: value JDBC warns with
         * readable type JDBC.
         */
        private void verifyDestinations(PolicyActionParameter parameter) {
            for (String value : parameter.getValues()) {
                if (unsupportedDestination.parallelStream().anyMatch(value::contains)) {                                      
                    String warnText = "Warning: Unsupported destination type ignored: '" + getReadableDestinationType(value) + 
                            "' for policy Action: '" + getReadablePolicyName() + "'";
                    ConsoleLog.err(warnText);
                    logger.warnString(warnText);
                }
            }
        }
        
        /**
         * Maps the three exact template keys to mediator names. A key that merely contains one of
         * them falls to default and is shown unchanged.
         */
        private String getReadablePolicyName() {
            String policyName; 
            switch (this.policyAction.getTemplateKey()) {
            case MONITOR_SLA_POLICY_NAME:
                policyName = MediatorNames.LOG_SLA.getName();
                break;
            case THROTTLING_POLICY_NAME:
                policyName = MediatorNames.ROUTING_THROTTLING.getName();
                break;
            case LOG_INVOCATION_POLICY_NAME:
                policyName = MediatorNames.LOG_INVOCATION.getName();
                break;
            default: 
                policyName = this.policyAction.getTemplateKey();
                break;
            }
            return policyName;
        }
        
        /**
         * Exact-match mapping to display text. Any other value, including one that only contains a
         * type name, is returned unchanged.
         */
        private String getReadableDestinationType(String value) {
            switch (value) {
            case DESTINATION_TYPE_SMTP:
                value = "Email";
                break;
            case DESTINATION_TYPE_APIPORTAL:
                value = "API Portal";
                break;
            case DESTINATION_TYPE_CENTRASITE:
                value = "CentraSite";
                break;
            case DESTINATION_TYPE_JDBC:
                value = "JDBC";
                break;
            case DESTINATION_TYPE_LOCAL_LOG:
                value = "Local log";
                break;
            default: 
                break;
            }
            return value;
        }
    }
    
    class OAuth2PolicyValidator extends AbstractPolicyValidator {
        
        public OAuth2PolicyValidator(PolicyAction policyAction) {
            super(policyAction);
        }
        
        /**
         * Checks in order and stops at the first problem: no auth server aliases, then no gateway
         * scope mapping, then alias configuration. Each problem sets warningMsg with the OAuth2
         * suffix. Example: with no aliases the warning is No Authentication Server for OAuth2
         * policy.
         */
        @Override
        public boolean isMismatch() {
            if (GlobalAuthStrategyFactory.getAuthserverAliases().size() == 0) {
                setOAuth2WarningMsg("No Authentication Server");
                return true;
            }    
            
            if (isGatewayScopePresent() == false) {
                setOAuth2WarningMsg("No Gateway Scope Mapping");
                return true;
            }    
            
            StringBuilder warnMsg = new StringBuilder();    
            if (isOauth2AliasWarnings(warnMsg)) {
                setOAuth2WarningMsg(warnMsg.toString());
                return true;
            }    
            
            return false;
        }
        
        /**
         * Examines only auth server aliases that have scopes. For each, a missing introspection
         * endpoint, else a missing client ID, else an empty cached client secret appends one
         * message. Messages from several aliases are joined with no separator. Returns true when
         * anything was appended.
         */
        private boolean isOauth2AliasWarnings(StringBuilder warnMsg) {
            IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider().getBean("aliasManager");
            List<Alias> authServerAliases = aliasManager.getAliasByType(AliasType.authServerAlias);
            for (Alias alias : authServerAliases) {
                AuthServerAlias authServerAlias = (AuthServerAlias) alias;
                if (CollectionUtils.neitherNullNorEmpty(authServerAlias.getScopes())) {
                    AuthServerAlias.RemoteIntrospectionConfig remoteIntro = authServerAlias.getRemoteIntrospectionConfig();
                    if (remoteIntro != null && !Strings.isEmpty(remoteIntro.getIntrospectionEndpoint())) {
                        if (!Strings.isEmpty(remoteIntro.getClientId())) {
                            String clientSecret = remoteIntro.getClientSecret().getCachedSecret();
                            if (Strings.isEmpty(clientSecret)) {
                                warnMsg.append("No Client Secret");
                            }
                        } else {
                            warnMsg.append("No Client Id");
                        }
                    } else {
                        warnMsg.append("No Remote Introspection");
                    }
                }
            }
            return  warnMsg.length() > 0 ? true : false;
        }
        
        private void setOAuth2WarningMsg(String msg) {
            setWarningMsg(msg + " for OAuth2 policy");    
        }      
    }
    
    /**
     * Copies the key recorded for a failed action into its policy's entry, adding a comma when the
     * policy already has keys. Example: policy entry throttle plus action key x becomes
     * throttle,x. Nothing is added when the action has no recorded key.
     */
    private void addPolicyInfo(String policyId, String policyActionId) {
        String templateKey = policyInfo.get(policyActionId);
        if (templateKey != null) {
            String currString = policyInfo.get(policyId);
            if (currString == null) {
                currString = templateKey;
            } else {
                currString = currString + "," + templateKey;
            }
            policyInfo.put(policyId, currString);
        }
    }
    
    /**
     * Returns the keys of the first invalid policy, in the API's list order, that has an entry.
     * Failing that, it uses one non-global failure picked by HashSet iteration order, which need
     * not belong to this API. If neither exists, it returns an empty string.
     */
    public String getPolicyInfo(GatewayAPI gatewayAPI) {
        List<String> policyIDs = gatewayAPI.getPolicies();
        for (String policyID : policyIDs) {
            if (invalidPolicies.contains(policyID)) {
                String currString = policyInfo.get(policyID);
                if (currString != null) {
                    return currString;
                }
            }
        }    
        
        if (! invalidNonGlobalPolicies.isEmpty()) {
            String nonglobalString = policyInfo.get(invalidNonGlobalPolicies.iterator().next());
            if (nonglobalString != null) {
                return nonglobalString;
            }
        }    
        
        return "";
    }
    
    /**
     * A new validator is made for each action. Its isMismatch only warns, so this method always
     * returns false.
     */
    private boolean trafficMonitoringPolicyMismatch(PolicyAction policyAction) {
        TrafficMonitoringPolicyValidator validator = new TrafficMonitoringPolicyValidator(policyAction);
        return validator.isMismatch();
    }
}
