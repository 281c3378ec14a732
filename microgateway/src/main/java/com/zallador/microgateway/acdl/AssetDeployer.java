package com.zallador.microgateway.acdl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.apigateway.api.model.Enforcement;
import com.zallador.apigateway.api.model.GatewayAPI;
import com.zallador.apigateway.api.model.PolicyEnforcements;
import com.zallador.apigateway.api.model.administration.PassmanData;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.application.Application;
import com.zallador.apigateway.api.model.policy.Policy;
import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;
import com.zallador.apigateway.api.model.security.strategy.IStrategyManager;
import com.zallador.apigateway.api.model.solution.GatewayScope;
import com.zallador.apigateway.core.alias.policyaction.PolicyActionWrapper;
import com.zallador.apigateway.core.security.oauth2.BaseOAuth2Util;
import com.zallador.apigateway.runtime.provider.manager.APIDeploymentManager;
import com.zallador.microgateway.archiveimport.acdl.ArchiveLog;
import com.zallador.microgateway.archiveimport.acdl.AssetImportUtils;
import com.zallador.microgateway.archiveimport.acdl.IAssetDeployer;
import com.zallador.microgateway.archiveimport.acdl.IAssetImportHandler;
import com.zallador.microgateway.archiveimport.acdl.ImportOptions;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundException;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundTerminateException;
import com.zallador.microgateway.archiveimport.acdl.exception.DeployException;
import com.zallador.microgateway.auth.IMicrogatewayPasswordManager;
import com.zallador.microgateway.deploy.MicrogatewayOAuth2ScopeManager;
import com.zallador.microgateway.deploy.MicrogatewayPolicyDependencyEvaluator;
import com.zallador.microgateway.deploy.MicrogatewayPolicyObjectProvider;
import com.zallador.microgateway.deploy.MicrogatewayScopeManager;
import com.zallador.microgateway.deploy.PolicyHandlers;
import com.zallador.microgateway.deploy.service.ServiceUtils;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.options.yaml.ConfigurationReader;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsFactory;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsManager;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.alias.IAliasReplacementController;
import com.zallador.pg.api.IAPIManager;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IDeploymentHandler;
import com.zallador.pg.exceptions.EffectivePolicyException;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.policy.IRuntimePolicyManager;
import com.zallador.pg.policy.association.IAPIPolicyHandler;
import com.zallador.pg.policy.association.IPolicyDependencyEvaluator;
import com.zallador.pg.policy.association.PolicyActionAssociationManager;
import com.zallador.pg.policy.scope.BaseScopeEvaluator;
import com.zallador.pg.policy.scope.filter.AttributeVerifier;
import com.zallador.pg.policy.scope.filter.ServiceTypeVerifier;
import com.zallador.pg.service.Service;
import com.zallador.pg.service.ServiceManager;
import com.webmethods.sc.security.passman.PasswordWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Deploys one archive asset at a time by type; keeps per-instance state (the validator and the
 * list of deployed APIs), so one instance serves one import run.
 */
public class AssetDeployer implements IAssetDeployer {
	
	private final static  ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().
			getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private final static ILogger logger = LOG_RES.logger();
	
	private PolicyValidator policyValidator = new PolicyValidator();
	/**
	 * Keys are "name#version"; an API whose key is already here is skipped rather than redeployed.
	 */
	private List<String> deployedAPIs = new ArrayList<>();
	
	public AssetDeployer(){
		
	}
	
	/**
	 * Prepare the Deployer
	 */
	public void init(){
		// Replaces the validator built by the field initializer, dropping any state such as the
		// gateway-scope flag set by CheckImportHandler.
		policyValidator = new PolicyValidator();
	}
	
	/**
	 * Import asset into Gateway
	 */
	public ArchiveLog deploy(AcdlAsset asset, Collection<String> dependentApplications,
			List<JsonNode> allObjects, ImportOptions importOptions) throws DeployException {
		ArchiveLog importLog = new ArchiveLog();
		// The asset's JSON is looked up by name among all archive objects; each import method
		// below re-reads it into its own model type.
		JsonNode jsonObject = AssetImportUtils.getJsonObjectByName(asset, allObjects);
		String assetType = asset.getImplementation().getType();
		try {
			switch (assetType) {
			case "API":
				importApi(jsonObject, dependentApplications);
				// The validator carries per-API state (routing action, messages), so it is reset
				// after each API; Policy and PolicyAction imports do not reset it.
				policyValidator.reset();
				break;
			case "Policy":
				importPolicy(jsonObject);
				break;
			case "PolicyAction":
				importPolicyAction(jsonObject, importOptions);
				break;
			case "Application":
				importApplication(jsonObject);
				break;
			case "Strategy":
				importStrategy(jsonObject);
				break;
			// Accepted without action and without the warning that unknown types get.
			case "AdministratorSetting":
				//not supported
				break;
			case "Alias":
				importAlias(jsonObject);
				break;
			case "GatewayScope":
				importGatewayScope(jsonObject);
				break;
			case "PassmanData":
				importPassmanData(jsonObject);
				break;
			default:
				ConsoleLog.err("Warning: asset type " + assetType + " currently not supported");
			}
		} catch (Exception e) {
			logger.errorStackTrace("error in deploy()", e);
			throw new AssetNotFoundTerminateException(e, asset);
		}
		// Always an empty log; outcome is reported only through the console, the logger or the
		// thrown exception.
		return importLog;
	}

	/**
	 * Runs after all assets are deployed, because global policies must be applied to every service
	 * deployed in this run.
	 */
	public void postProcessing() throws DeployException{
		applyGlobalPolicyToAPIs();
	}

	private ObjectMapper getMapper() {
		return ConfigurationReader.getNoFailMapper();
	}

	private void importPassmanData(JsonNode jsonObj) throws JsonProcessingException {
		
		// The password is already encrypted in the archive; it is stored with its encryptor id,
		// salt and iteration count as they are, without re-encryption.
		PassmanData passmanData = getMapper().readValue(jsonObj.toString(), PassmanData.class);
		logger.traceString("Importing password with handle: " + passmanData.getId());
		PasswordWrapper wrapper = new PasswordWrapper(passmanData.getPw(), passmanData.getEncryptorId(), 
				passmanData.getSaltString(), passmanData.getIterationCount());
		getMicrogatewayPasswordManager().storeInternalAlreadyEncrypted(passmanData.getId(), wrapper);
		
	}
	
	private IMicrogatewayPasswordManager getMicrogatewayPasswordManager() {
		
		return (IMicrogatewayPasswordManager) ConfigProvider.getInstance().getBeanProvider().getBean("passman");
	}

	private void computeOAuth2Scopes(GatewayAPI gatewayAPI) {
		IAPIManager apiManager = (IAPIManager) ConfigProvider.getInstance().getBeanProvider()
				.getBean("apiManager");
		// Saves every OAuth2 scope derived from the API, then commits once through the scope
		// manager.
		BaseOAuth2Util.streamOAuth2Scopes(gatewayAPI, apiManager)
				.forEach(scope -> MicrogatewayOAuth2ScopeManager.getInstance().saveScope(scope));
		
		// persist
		MicrogatewayScopeManager.getInstance().commit();
	}
	
	private IRuntimePolicyManager getRuntimePolicyManager() {
		return (IRuntimePolicyManager) ConfigProvider.getInstance().getBeanProvider()
				.getBean("runtimePolicyManager");
	}
	
	private void importApi(JsonNode jsonObject, Collection<String> dependentApplications) throws Exception {
		
		GatewayAPI gatewayAPI = getMapper().readValue(jsonObject.toString(), GatewayAPI.class);
		
		// Duplicate check by name and version only, so two APIs with different ids but equal name
		// and version deploy once.
		if(isAlreadyDeployed(gatewayAPI)) {
			ConsoleLog.outWithPrefix(getAPIInfoText(gatewayAPI) + "\" already deployed.");
			return;
		}
		
		// Only REST APIs are accepted; any other type fails the whole import via the catch in
		// deploy().
		if(!gatewayAPI.isRestAPI()) {
			throw new DeployException(gatewayAPI.getType() + " API could not be deployed");
		} 
		
		// Failed validation only warns and returns, so the import continues with the next asset
		// and the API stays undeployed.
		if(!policyValidator.validateAPI(gatewayAPI)) {
			String baseErrorMsg = getAPIInfoText(gatewayAPI) + "\" could not be deployed. ";
			// A specific validator message wins; otherwise the message lists the API's unsupported
			// policies.
			if(policyValidator.getErrMsg() != null)
				ConsoleLog.outWithWarningPrefix(baseErrorMsg +  policyValidator.getErrMsg());
			else {
				ConsoleLog.outWithWarningPrefix(baseErrorMsg +  policyValidator.getUnsupportedPolicyErrMsg(gatewayAPI));
			}
			return;
		}
		
		PolicyHandlers policyHandlers = new PolicyHandlers();
		IAPIPolicyHandler<?> policyHandler = policyHandlers.getPolicyHandler(gatewayAPI.getApiDefinition().getType());
		
		// With no handler for the definition type nothing is deployed, yet the OAuth2 scopes below
		// are still computed.
		if (policyHandler != null) {
			IPolicyDependencyEvaluator dependencyEvaluator = new MicrogatewayPolicyDependencyEvaluator();
			Consumer<String> consumer = null;
			PolicyActionAssociationManager associationManager = new PolicyActionAssociationManager();
			associationManager.createAPIAssociation(gatewayAPI, policyHandler, dependencyEvaluator, consumer);
			logger.traceString("importApi: api: " + gatewayAPI);
			logger.traceString("importApi: dependentApplications: " + dependentApplications);
			// The API id serves as both version keys passed to deployService.
			String latestVersionKey = gatewayAPI.getId();
			// With ignoreApiName the resource path becomes the name, so the routing endpoint from
			// validation is rewritten with the alias-resolved action and that action is registered
			// again.
			if(isTakeBasePath()) {
				gatewayAPI.setTakeResourcePathAsName(true);
				PolicyAction routingPolicyAction = policyValidator.getRoutingPolicyAction();
				// Aliases must be resolved before the endpoint is rebuilt, or the route would hold
				// unresolved alias references.
				routingPolicyAction = getAliasReplacedPolicyAction(routingPolicyAction);
				RoutingPolicy rp = new RoutingPolicy(gatewayAPI, routingPolicyAction);
		    	rp.updateRoutingEndpoint();
		    	
		    	getRuntimePolicyManager().createRuntimePolicyAction(routingPolicyAction);
			}
			getAPIDeploymentManager().deployService(gatewayAPI, latestVersionKey, latestVersionKey, false, null);
			// Marked deployed before applications are linked, so a later failure still leaves it
			// counted as deployed.
			setDeployed(gatewayAPI);
			linkApplications(dependentApplications, gatewayAPI);
			initMetrics(gatewayAPI.getApiName(), gatewayAPI.getApiVersion());
			ConsoleLog.outWithPrefix(getAPIInfoText(gatewayAPI) + "\" successfully deployed");
			handleWarnings(gatewayAPI);
		}
		computeOAuth2Scopes(gatewayAPI);
	}

	private boolean isTakeBasePath() {
		IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
		return configuration.isIgnoreApiName();
	}

	private void handleWarnings(GatewayAPI gatewayAPI) {
		if(policyValidator.getWarningMsg() != null) {
			logger.warn("WARNING: " + policyValidator.getWarningMsg());
			ConsoleLog.outWithWarningPrefix(getAPIInfoText(gatewayAPI) + ": " + policyValidator.getWarningMsg());
		}
	}

	private String getAPIInfoText(GatewayAPI gatewayAPI) {
		// The opening quote is left unclosed on purpose; callers append the closing quote or ": ".
		return "API \"" + gatewayAPI.getApiName() + " " + gatewayAPI.getApiVersion();
	}

	private void importPolicy(JsonNode jsonObject) throws JsonProcessingException {
		Policy policy = getMapper().readValue(jsonObject.toString(), Policy.class);
		logger.traceString("policy: " + policy.getId() + " " + policy.getNames() + ", global: " + policy.isGlobal());
		PolicyMigration migration = new PolicyMigration();
		// Migration runs before validation, so the validator sees the migrated policy.
		migration.transform(policy);
		
		MicrogatewayPolicyObjectProvider policyObjectProvider = MicrogatewayPolicyObjectProvider.getInstance();
		
		// Non-global policies always count as active; a global one is kept only if it is active
		// itself.
		if(policyValidator.validatePolicy(policy)
				&& isActive(policy)) {
			policyObjectProvider.addPolicy(policy.getId(), policy);
			getRuntimePolicyManager().createRuntimePolicy(policy);
		
			List<String> policyActionIds = policy.getPolicyActions();
			for(String policyActionId: policyActionIds){
				// Each action must already be cached by an earlier PolicyAction import; a missing
				// one makes policyAction null and fails here.
				PolicyAction policyAction = policyObjectProvider.getPolicyActionFromCache(policyActionId);
				policyAction.setParentPolicyId(policy.getId());
				// Runs after setParentPolicyId and after addPolicy, since the stage key is looked
				// up through the cached parent.
				setStageKey(policyObjectProvider, policyAction);
			}
		} else {
			if (policy.isGlobal()) {
				ConsoleLog.outWithPrefix("Global policy \"" + policy.getNames() + "\" disabled");
			}
		}
	}

	private void importGatewayScope(JsonNode jsonObject) throws JsonProcessingException {
		GatewayScope gatewayScope = getMapper().readValue(jsonObject.toString(), GatewayScope.class);
		MicrogatewayScopeManager.getInstance().addGatewayScope(gatewayScope);
		// persist
		MicrogatewayScopeManager.getInstance().commit();
	}
	
	private boolean isActive(Policy policy) {
		// Example: a global inactive policy gives false; a non-global inactive one gives true.
		return !policy.isGlobal() || policy.isActive();
	}

	private void importPolicyAction(JsonNode jsonObject, ImportOptions importOptions)
			throws Exception {
		
		PolicyAction policyAction = getMapper().readValue(jsonObject.toString(), PolicyAction.class);
		PolicyActionMigrator migrator = new PolicyActionMigrator();
		// Migrates pre-10.7 actions before validation and alias replacement.
		policyAction = migrator.transform(policyAction, importOptions);
		if(policyValidator.validatePolicyAction(policyAction)) {
			logger.traceString("policyAction: " + policyAction.getId() + policyAction.getNames());
			policyAction = getAliasReplacedPolicyAction(policyAction);
			
			MicrogatewayPolicyObjectProvider policyObjectProvider = MicrogatewayPolicyObjectProvider.getInstance();
			
			policyObjectProvider.addPolicyAction(policyAction.getId(), policyAction);
			getRuntimePolicyManager().createRuntimePolicyAction(policyAction);
		}
	}
	
	/**
	 * Returns the same object when no alias is present; otherwise returns the wrapper, which is
	 * itself a PolicyAction, after aliases in it are replaced.
	 */
	private PolicyAction getAliasReplacedPolicyAction(PolicyAction policyAction) {
		Object o = policyAction;
		PolicyActionWrapper wrapper = PolicyActionWrapper.getInstance((PolicyAction)o);
		if (wrapper.isAliasPresent()) {
			IAliasReplacementController arc = (IAliasReplacementController) ConfigProvider.getInstance().getBeanProvider()
    				.getBean("aliasReplacementController");
			arc.replace(wrapper);
			o = wrapper;
		}
		return (PolicyAction) o;
	}
	
	private void importAlias(JsonNode jsonObject) throws Exception {
		Alias alias = getMapper().readValue(jsonObject.toString(), Alias.class);
		logger.traceString("alias from archive: " + alias);
		//add alias to extended configuration
		
		IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
		// An alias already in the extended configuration is kept; the archive's alias is then
		// neither added nor given to the alias manager.
		if (configuration.getExtendedConfiguration().addAliasNoOverwrite(alias)) {
			//add alias to alias manager
			IAliasManager aliasManager = (IAliasManager) ConfigProvider.getInstance().getBeanProvider()
					.getBean("aliasManager");
			aliasManager.createAlias(alias);
		} 
	}

	private void importStrategy(JsonNode jsonObject) throws JsonProcessingException {
		BaseStrategy<?, ?> strategy = getMapper().readValue(jsonObject.toString(), BaseStrategy.class);
		IStrategyManager manager = (IStrategyManager) ConfigProvider.getInstance().getBeanProvider()
				.getBean("strategyManager");
		manager.createStrategy(strategy);
	}

	private void importApplication(JsonNode jsonObject) throws Exception {
		Application application = getMapper().readValue(jsonObject.toString(), Application.class);
		IApplicationManager applicationManager = (IApplicationManager) ConfigProvider.getInstance().getBeanProvider()
				.getBean("applicationManager");
		applicationManager.createApplication(application);
	}
	
	private void linkApplications(Collection<String> dependentApplications, GatewayAPI gatewayAPI) throws Exception {
		IApplicationManager applicationManager = (IApplicationManager) ConfigProvider.getInstance().getBeanProvider()
				.getBean("applicationManager");
		List<String> apis = new ArrayList<>();
		apis.add(gatewayAPI.getId());
		// Each application is registered with a one-element list holding only this API's id.
		for (String dependentApplication : dependentApplications) {
			applicationManager.registerApplications(dependentApplication, apis);
		}
	}
	
	/**
	 * Sets the stage key of the first enforcement group that lists this action's id; without a
	 * cached parent or a match the key stays unchanged.
	 */
	private void setStageKey(MicrogatewayPolicyObjectProvider policyObjectProvider, PolicyAction policyAction) {
		Policy parentPolicy = policyObjectProvider.getPolicyFromCache(policyAction.getParentPolicyId());
		if(parentPolicy != null) {
			List<PolicyEnforcements> allEnfs = parentPolicy.getPolicyEnforcements();
			for(PolicyEnforcements enfs: allEnfs) {
				for(Enforcement enforcement: enfs.getEnforcements()) {
					String enforcementId = enforcement.getEnforcementObjectId();
					if(policyAction.getId().equals(enforcementId)) {
						policyAction.setStageKey(enfs.getStageKey());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Re-associates policies for every deployed service, so global policies loaded after an API
	 * still reach it.
	 */
	private void applyGlobalPolicyToAPIs()  throws DeployException {

		MicrogatewayPolicyObjectProvider policyObjectProvider = MicrogatewayPolicyObjectProvider.getInstance(); 
		Set<String> globalPolicyIds = policyObjectProvider.getGlobalPolicies();
		logger.traceString("globalPolicyIds: " + globalPolicyIds);
		// Without global policies nothing needs re-association.
		if(globalPolicyIds.isEmpty())
			return;
		BaseScopeEvaluator scopeEvaluator = new BaseScopeEvaluator(); 
		IAPIManager apiManager = (IAPIManager)ConfigProvider.getInstance().getBeanProvider() .getBean("apiManager");
		scopeEvaluator.setApiManager(apiManager);
		ServiceTypeVerifier serviceTypeVerifier = (ServiceTypeVerifier) ConfigProvider.getInstance().getBeanProvider() .getBean("ServiceTypeVerifier");
		scopeEvaluator.setServiceTypeVerifier(serviceTypeVerifier);
        AttributeVerifier attributeVerifier = (AttributeVerifier) ConfigProvider.getInstance().getBeanProvider().getBean("attributeVerifier");
        scopeEvaluator.setAttributeVerifier(attributeVerifier);
		
        PolicyHandlers policyHandlers = new PolicyHandlers();
        PolicyActionAssociationManager associationManager = new PolicyActionAssociationManager();
        
		Collection<Service> services = ServiceUtils.getServices();
		logger.traceString("services: " + services.size());
		
		ConfigProvider.DeploymentHandlersProvider deploymentHandlersProvider = ConfigProvider.getInstance().getDeploymentHandlersProvider();
		for(Service service: services){
			GatewayAPI gatewayAPI= service.getGatewayAPI();
			for(String policyId: globalPolicyIds){
				Policy globalPolicy = policyObjectProvider.getPolicyFromCache(policyId);
				// The result is ignored; the call and addToCache are made for the state they leave
				// in the evaluator.
				scopeEvaluator.isAPISatisfyScope(globalPolicy.getScope(), gatewayAPI);
				scopeEvaluator.addToCache(globalPolicy);
			}
			IAPIPolicyHandler<?> policyHandler = policyHandlers.getPolicyHandler(gatewayAPI.getApiDefinition().getType());
			IPolicyDependencyEvaluator dependencyEvaluator = new MicrogatewayPolicyDependencyEvaluator();
			Consumer<String> consumer = null;
			
			try {
				associationManager.createAPIAssociation(gatewayAPI, policyHandler, dependencyEvaluator, consumer);
				ServiceManager serviceManager = getAPIDeploymentManager().getServiceManager(service.getServiceType());
				serviceManager.handlePolicyEnforcementsAssociation(service, service.getGatewayAPI());
				// Deployment handlers are optional; each is told about every service again after
				// re-association.
				if(deploymentHandlersProvider != null) {
					for(IDeploymentHandler handler: deploymentHandlersProvider.getDeploymentHandlers()){
						handler.handleDeploy(service);
					}
				}
			} catch (EffectivePolicyException e) {
				logger.error("unexpected exception: " + e);
				throw new DeployException(e);
				
			} 
		}
		
	}

	private APIDeploymentManager getAPIDeploymentManager() {
		return (APIDeploymentManager) ConfigProvider.getInstance().getBeanProvider()
				.getBean("runtimeServiceProvider");
	}
	
	private boolean isAlreadyDeployed(GatewayAPI gatewayAPI) {
		return deployedAPIs.contains(getDeployedAPI(gatewayAPI));
	}
	
	private void setDeployed(GatewayAPI gatewayAPI) {
		deployedAPIs.add(getDeployedAPI(gatewayAPI));
	}

	private String getDeployedAPI(GatewayAPI gatewayAPI) {
		return gatewayAPI.getApiName() + "#" + gatewayAPI.getApiVersion();
	}

	private void initMetrics(String apiName, String apiVersion) {
		MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
		mgr.setApi(apiName, apiVersion);
	}
	
	public void hotDeploy(GatewayAPI gatewayAPI) {
	}
	
	public void undeploy(AcdlAsset asset, List<JsonNode> assetLists) {
	}
	
	public List<IAssetImportHandler> getHandlers() {
		List<IAssetImportHandler> handlers = new ArrayList<>();
		handlers.add(new CheckImportHandler());
		return handlers;
	}
	
	/**
	 * Runs over assets before deployment; it only records whether a GatewayScope is present, so
	 * API validation can depend on it.
	 */
	private class CheckImportHandler implements IAssetImportHandler{

		@Override
		public String handleImport(AcdlAsset asset, ImportOptions importProperties, List<JsonNode> allObjects)
				throws AssetNotFoundException {
			String assetType = asset.getImplementation().getType();
			logger.traceString("CheckImportHandler: " + assetType);
			if("GatewayScope".equals(assetType)){
				policyValidator.setGatewayScopePresent(true);
			}
			
			// Returns null for every asset.
			return null;
		}
		
	}
}
