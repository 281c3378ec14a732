/*
 * Provides the microgateway's shared service objects by name for the gateway core through the
 * IBeanProvider contract. getBean maps each key string to a static getter. Most getters create
 * their object on first request, cache it in a static field and return that same instance
 * afterwards. All cached getters are static synchronized, so they share the class lock: first-time
 * setup is serialised, and every BeanProvider instance hands out the same objects. Some getters
 * call others first, such as the pools needing their work queues, so a request for one bean can
 * quietly build another.
 */
package com.zallador.microgateway.config;

import com.zallador.apigateway.api.model.GatewayEntityType;
import com.zallador.apigateway.api.model.alias.AWSConfigurationAlias;
import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.EndpointAlias;
import com.zallador.apigateway.api.model.alias.HTTPTransportSecurityAlias;
import com.zallador.apigateway.api.model.alias.ServiceRegistryModel;
import com.zallador.apigateway.api.model.alias.TransformationAlias;
import com.zallador.apigateway.api.model.appmesh.IAppMeshManager;
import com.zallador.apigateway.api.model.cache.IReverseMapFactory;
import com.zallador.apigateway.api.model.security.strategy.IStrategyManager;
import com.zallador.apigateway.api.model.solution.IGatewayScopeManager;
import com.zallador.apigateway.core.alias.AliasReplacementControllerImpl;
import com.zallador.apigateway.core.alias.AliasTemplateReplacer;
import com.zallador.apigateway.core.alias.EndpointAliasTemplateReplacer;
import com.zallador.apigateway.core.alias.policyaction.HTTPTransportSecurityAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.PolicyActionEndpointAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.PolicyActionWrapper;
import com.zallador.apigateway.core.alias.policyaction.TransformationAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.replacers.AWSConfigurationAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.replacers.ContentBasedRoutingEndpointAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.replacers.ContextBasedRoutingEndpointAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.replacers.CustomExtensionEndpointAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.replacers.ServiceRegistryAliasReplacer;
import com.zallador.apigateway.core.alias.policyaction.replacers.StraightThroughRoutingEndpointAliasReplacer;
import com.zallador.apigateway.runtime.provider.content.type.factory.ContentFactory;
import com.zallador.apigateway.runtime.provider.effectivepolicy.IEffectivePolicyEvaluatorFactory;
import com.zallador.apigateway.runtime.provider.factory.convertors.AuthorizeUserPolicyActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.IAMPolicyActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.MonitorSLAConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.MonitorServicePerformanceConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertorManager;
import com.zallador.apigateway.runtime.provider.factory.convertors.RoutingActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.ThrottlePolicyActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.ValidateAPISpecPolicyActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.XSLTTransformationPolicyActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing.ConditionalErrorProcessingOMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing.CustomVariableOMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing.FaultCriteriaOMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.errorProcessing.FaultElementOMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.routing.ContentBasedRoutingActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.routing.ContextBasedRoutingActionConvertor;
import com.zallador.apigateway.runtime.provider.manager.APIDeploymentManager;
import com.zallador.apigateway.runtime.provider.policy.APIPolicyAssociationStore;
import com.zallador.apigateway.runtime.provider.policy.PolicySequenceFactory;
import com.zallador.apigateway.runtime.provider.policy.PolicyTemplatesStore;
import com.zallador.apigateway.runtime.provider.policy.RuntimePolicyManager;
import com.zallador.apigateway.runtime.provider.service.IServiceFactoryProvider;
import com.zallador.apigateway.runtime.provider.service.rest.RestServiceManager;
import com.zallador.apigateway.runtime.umc.ISUserManager;
import com.zallador.microgateway.acdl.AssetDeployer;
import com.zallador.microgateway.archiveimport.acdl.IAssetImporterFactory;
import com.zallador.microgateway.auth.AuthenticationManager;
import com.zallador.microgateway.auth.AuthorizationManager;
import com.zallador.microgateway.auth.IUserManager;
import com.zallador.microgateway.auth.MicrogagtewayISUserManager;
import com.zallador.microgateway.auth.MicrogatewayPasswordManager;
import com.zallador.microgateway.auth.UserManager;
import com.zallador.microgateway.deploy.Delegators;
import com.zallador.microgateway.deploy.MicroGatewayContentHandlingManager;
import com.zallador.microgateway.deploy.MicrogatewayAliasManager;
import com.zallador.microgateway.deploy.MicrogatewayApiManager;
import com.zallador.microgateway.deploy.MicrogatewayAppMeshManager;
import com.zallador.microgateway.deploy.MicrogatewayApplicationManager;
import com.zallador.microgateway.deploy.MicrogatewayAssetImporterFactory;
import com.zallador.microgateway.deploy.MicrogatewayDesigntimePolicyActionUpdater;
import com.zallador.microgateway.deploy.MicrogatewayEffectivePolicyEvaluatorFactory;
import com.zallador.microgateway.deploy.MicrogatewayExceptionProvider;
import com.zallador.microgateway.deploy.MicrogatewayOAuth2ScopeManager;
import com.zallador.microgateway.deploy.MicrogatewayPolicyManager;
import com.zallador.microgateway.deploy.MicrogatewayPolicyObjectProvider;
import com.zallador.microgateway.deploy.MicrogatewayPolicySequenceFactory;
import com.zallador.microgateway.deploy.MicrogatewayScopeManager;
import com.zallador.microgateway.deploy.MicrogatewayStrategyManager;
import com.zallador.microgateway.deploy.PoliciesAndType;
import com.zallador.microgateway.deploy.ServiceManagers;
import com.zallador.microgateway.deploy.service.ServiceFactoryProvider;
import com.zallador.microgateway.events.GatewayEventManager;
import com.zallador.microgateway.events.MicrogatewayCustomDestinationManager;
import com.zallador.microgateway.events.MicrogatewayESManager;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.persistence.handlers.ReverseMapFactory;
import com.zallador.microgateway.pgmen.cache.MGPgMenCacheFactory;
import com.zallador.microgateway.security.ISSSLTransport;
import com.zallador.microgateway.server.Microgateway;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.http.MicrogatewayTransportManager;
import com.zallador.microgateway.server.metrics.MicrogatewayMetricsManager;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.pg.IContentFactory;
import com.zallador.pg.alias.IAliasManager;
import com.zallador.pg.alias.IAliasReplaceable;
import com.zallador.pg.alias.IAliasReplacementController;
import com.zallador.pg.api.IAPIDesigntimePolicyActionUpdater;
import com.zallador.pg.api.IAPIManager;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.authmode.handlers.factory.BaseAuthenticationModeHandlerFactory;
import com.zallador.pg.common.ICustomDestinationManager;
import com.zallador.pg.common.IESManager;
import com.zallador.pg.common.IGatewayEventManager;
import com.zallador.pg.config.beans.IBeanProvider;
import com.zallador.pg.config.endpoints.PGEndpointFactory;
import com.zallador.pg.config.endpoints.address.AddressEndpointFactory;
import com.zallador.pg.content.IContentHandlingManager;
import com.zallador.pg.content.identification.JSONPathHandler;
import com.zallador.pg.content.identification.RestXMLIdentifier;
import com.zallador.pg.content.identification.TextHandler;
import com.zallador.pg.ctxvar.BaseContextVariableAdapter;
import com.zallador.pg.ctxvar.BaseContextVariableManager;
import com.zallador.pg.dispatch.RestServiceFinder;
import com.zallador.pg.exceptions.IExceptionProvider;
import com.zallador.pg.http.PGHttpEndpoint;
import com.zallador.pg.mediators.IBaseMessageContextReaderWriter;
import com.zallador.pg.mediators.ICORSHandler;
import com.zallador.pg.mediators.IContextVariableManager;
import com.zallador.pg.mediators.PGDynamicFaultMediatorBase;
import com.zallador.pg.mediators.PGDynamicFaultMediatorHttp;
import com.zallador.pg.mediators.RequireHTTPAuthenticator;
import com.zallador.pg.mediators.RequireHTTPAuthenticatorInterface;
import com.zallador.pg.mediators.enforce.BaseExpressionEvaluator;
import com.zallador.pg.mediators.enforce.appfinders.BaseRootAppFinderFinder;
import com.zallador.pg.mediators.enforce.appfinders.IRootAppFinderFinder;
import com.zallador.pg.mediators.errorprocessing.ErrorMessagesManager;
import com.zallador.pg.mediators.errorprocessing.IErrorProcessingDelegator;
import com.zallador.pg.mediators.errorprocessing.factory.JsonErrorMessageFactory;
import com.zallador.pg.mediators.errorprocessing.factory.TextErrorMessageFactory;
import com.zallador.pg.mediators.errorprocessing.factory.XMLErrorMessageFactory;
import com.zallador.pg.mediators.factory.MediatorFactoryManager;
import com.zallador.pg.mediators.factory.XSLTListMediatorFactory;
import com.zallador.pg.pgmen.IMetricQueue;
import com.zallador.pg.pgmen.cache.BaseCacheManager;
import com.zallador.pg.pgmen.cache.PgMenCacheFactory;
import com.zallador.pg.pgmen.collectors.BaseCollectionManager;
import com.zallador.pg.pgmen.config.PgMenConfiguration;
import com.zallador.pg.pgmen.config.PgMenCustomDestinationConfiguration;
import com.zallador.pg.pgmen.config.PgMenESConfiguration;
import com.zallador.pg.pgmen.events.BaseEventFactory;
import com.zallador.pg.pgmen.events.BaseEventPublisher;
import com.zallador.pg.pgmen.events.EventMarkerFactory;
import com.zallador.pg.pgmen.events.IEventFactory;
import com.zallador.pg.pgmen.events.IEventPublisher;
import com.zallador.pg.pgmen.policy.BaseIntervalManager;
import com.zallador.pg.pgmen.processors.DCProcessor;
import com.zallador.pg.pgmen.readers.DCIntervalPool;
import com.zallador.pg.pgmen.readers.DCPool;
import com.zallador.pg.pgmen.readers.DCWorkQueue;
import com.zallador.pg.policy.IPolicyManager;
import com.zallador.pg.policy.PolicyObjectProvider;
import com.zallador.pg.policy.scope.filter.AttributeVerifier;
import com.zallador.pg.policy.scope.filter.ServiceTypeVerifier;
import com.zallador.pg.security.IAuthenticationManager;
import com.zallador.pg.security.IAuthorizationManager;
import com.zallador.pg.security.IOAuth2ScopeManager;
import com.zallador.pg.security.IPasswordManager;
import com.zallador.pg.security.identity.BaseIdentityContextCreator;
import com.zallador.pg.security.identity.IIdentityContextCreator;
import com.zallador.pg.service.IAPIPolicyAssociationStore;
import com.zallador.pg.serviceregistry.Eureka;
import com.zallador.pg.serviceregistry.IServiceRegistry;
import com.zallador.pg.serviceregistry.ServiceConsul;
import com.zallador.pg.utils.MicrogatewayCommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.synapse.MessageContext;

/**
 * Stateless as an instance: every cached object lives in a static field, so creating several
 * providers does not create several sets of services.
 */
public class BeanProvider implements IBeanProvider {

	/**
	 * Every field below starts as null and is filled on first use by its getter; null means "not
	 * built yet". Only the matching getter should assign it, and only while holding the class
	 * lock. Further cached fields are declared further down the class, which Java allows for
	 * static fields.
	 */
	private static AssetDeployer assetDeployer = null;
	private static RestServiceFinder restServiceFinder = null;
	private static RestServiceManager restServiceManager = null;
	private static IAPIDesigntimePolicyActionUpdater policyActionUpdater = null;
	private static IServiceFactoryProvider serviceFactoryProvider = null;
	private static PolicySequenceFactory policySequenceFactory = null;
	private static IAPIPolicyAssociationStore apiPolicyAssociationStore = null;
	private static PolicyObjectProvider policyObjectProvider = null;
	private static IAPIManager apiManager = null;
	private static IApplicationManager applicationManager = null;
	private static RuntimePolicyManager runtimePolicyManager = null;
	private static APIDeploymentManager deploymentManager = null;
	private static IEffectivePolicyEvaluatorFactory effectivePolicyEvaluatorFactory = null;
	private static PolicyTemplatesStore policyTemplatesStore = null;
	private static IExceptionProvider<?> exceptionProvider = null;
	private static IAssetImporterFactory assetImporterFactory = null;
	private static PGEndpointFactory pgEndpointFactory = null;
	private static PGHttpEndpoint pgHttpEndpointHandler = null;
	private static IIdentityContextCreator identityContextCreator = null;
	private static IReverseMapFactory reverseMapFactory = null;
	private static BaseExpressionEvaluator expressionEvaluator = null;
	private static IRootAppFinderFinder rootAppFinderFinder = null;
	private static RequireHTTPAuthenticatorInterface requireHTTPAuthenticator = null;
	private static IAuthenticationManager authenticationManager = null;
	private static ErrorMessagesManager errorMessagesManager = null;
	private static ICORSHandler corsHandler = null;
	private static IContentHandlingManager contentHandlingManager = null;
	private static ConfigurationManager configurationManager = null;
	private static IUserManager userManager = null;
	private static ISUserManager isUserManager = null;
	private static IEventFactory eventFactory = null;
	private static IMetricQueue metricQueue = null;
	/**
	 * The collection and reporting queues are built separately, with different capacities, and
	 * each is paired with its own pool by getCollectionPool and getReportingPool.
	 */
	private static DCWorkQueue<? extends DCProcessor> collectionWorkQueue = null;
	private static DCWorkQueue<? extends DCProcessor> reportingWorkQueue = null;
	private static DCPool collectionPool = null;
	private static DCPool reportingPool = null;
	private static DCIntervalPool intervalPool = null;
	private static IPasswordManager passwordManager = null;
	private static IESManager esManager = null;
	private static ICustomDestinationManager customDestinationManager = null;
	private static IGatewayEventManager gatewayEventManager = null;
	private static IEventPublisher eventPublisher = null;
	private static IAuthorizationManager authorizationManager = null;
	private static IPolicyManager policyManager = null;
	private static BaseCacheManager cacheManager = null;
	private static PgMenCacheFactory pgMenCacheFactory = null;
	private static BaseIntervalManager intervalManager = null;
	private static EventMarkerFactory eventMarkerFactory = null;
	private static IContextVariableManager contextVariableManager = null;
	private static MediatorFactoryManager factoryManager = null;
	private static IErrorProcessingDelegator errorProcessingDelegator = null;
	private static IAliasManager microgatewayAliasManager = null;
	private static IContentFactory contentFactory = null;
	private static IServiceRegistry serviceConsulRegistry = null;
	private static XSLTTransformationPolicyActionConvertor xsltTransformationPolicyActionConvertor = null;
	private static XSLTListMediatorFactory xsltListMediatorFactory = null;
	private static IServiceRegistry serviceEurekaRegistry = null;
	private static BaseContextVariableAdapter contextVariableAdapter = null;
	private static BaseAuthenticationModeHandlerFactory authenticationModeHandlerFactory = null;
	private static JSONPathHandler jsonPathHandler = null;
	private static RestXMLIdentifier restXMLIdentifier = null;
	private static TextHandler textHandler = null;
	private static IAliasReplacementController aliasReplacementController = null;

	/**
	 * Left empty because every bean is built lazily on its first getBean request; nothing needs to
	 * be prepared ahead of time.
	 */
	public void init() throws Exception {
	}

	/**
	 * Looks up a bean by exact, case-sensitive key; keys mix camel case ("apiManager") and
	 * capitalised forms ("CollectionPool"), and several differ from the getter name. A name that
	 * matches no case falls through to null. Because switch on a String calls hashCode, a null
	 * name throws NullPointerException rather than returning null.
	 */
	@Override
	public Object getBean(String name) {
		switch (name) {
			case "assetImporterFactory" : return getAssetImporterFactory();
			case "assetDeployer" : return getAssetDeployer();
			case "restServiceFinder" : return getRestServiceFinder();	
			case "restServiceManager" : return getRestServiceManager();	
			case "serviceFactoryProvider" : return getServiceFactoryProvider();	
			case "policySequenceFactory" : return getPolicySequenceFactory();	
			case "apiPolicyAssociationStore" : return getApiPolicyAssociationStore();	
			case "policyObjectProvider" : return getPolicyObjectProvider();	
			case "apiManager" : return getApiManager();	
			case "applicationManager" : return getApplicationManager();	
			case "runtimePolicyManager" : return getRuntimePolicyManager();	
			// This key returns the APIDeploymentManager, not an object named after the key.
			case "runtimeServiceProvider" : return getDeploymentManager();	
			case "policyTemplatesStore" : return getPolicyTemplatesStore();	
			case "exceptionProvider" : return getExceptionProvider();	
			case "effectivePolicyEvaluatorFactory" : return getEffectivePolicyEvaluatorFactory();	
			case "apiDesigntimePolicyActionUpdater" : return getPolicyActionUpdater();
			case "pgEndpointFactory" : return getPGEndpointFactory();
			case "pgHttpEndpointHandler" : return getPGHttpEndpointHandler();
			case "identityContextCreator" : return getIdentityContextCreator();
			case "reverseMapFactory" : return getReverseMapFactory();
			case "expressionEvaluator" : return getExpressionEvaluator();
			case "rootAppFinderFinder" : return getRootAppFinderFinder();
			case "requireHTTPAuthenticator" : return getRequireHTTPAuthenticator();
			case "authenticationManager" : return getAuthenticationManager();
			// The key is upper-case "ISUserManager", distinct from "userManager" further down,
			// which returns the microgateway's own IUserManager.
			case "ISUserManager" : return getISUserManager();
			case "errorMessagesManager" : return getErrorMessagesManager();
			case "contextVariableManager" : return getContextVariableManager();
			case "corsHandler" : return getCorsHandler();
			case "ContentHandlingManager" : return getContentHandlingManager();
			case "eventFactory" : return getEventFactory();
			case "metricQueue" : return getMetricQueue();
			// These pool and queue keys start with a capital letter, and the pool names set in
			// their getters use the same strings.
			case "CollectionWorkQueue" : return getCollectionWorkQueue();
			case "CollectionPool" : return getCollectionPool();
			case "ReportingPool" : return getReportingPool();
			case "ReportingWorkQueue" : return getReportingWorkQueue();
			case "IntervalPool" : return getIntervalPool();
			case "esManager" : return getEsManager();
			case "customDestinationManager" : return getCustomDestinationManager();
			case "gatewayEventManager" : return getGatewayEventManager();
			case "configManager" : return getConfigurationManager();
			// Unlike most keys, this one and "COMMON_UTILS" and "messageContextReaderWriter"
			// return a newly built object on every call instead of a cached one.
			case "omElementConvertorManager" : return getOMElementConvertorManager();
			case "userManager" : return getUserManager();
			case "passman" : return getPasswordManager();
			case "eventPublisher" : return getEventPublisher();
			case "authorizationManager" : return getAuthorizationManager();
			case "policyManager" : return getPolicyManager();
			case "PgMenSharedCacheManager" : return getCacheManager();
			case "ehCacheFactory" : return getPgMenCacheFactory();
			case "IntervalManager" : return getIntervalManager();
			case "eventMarkerFactory" : return getEventMarkerFactory();
			// The three PgMen configuration objects are not cached here; each comes from its own
			// class's inst() method on every request.
			case "PgMenConfiguration" : return PgMenConfiguration.inst();
			case "PgMenESConfiguration" : return PgMenESConfiguration.inst();
			case "PgMenCustomDestinationConfiguration" : return PgMenCustomDestinationConfiguration.inst();
			case "mediatorProvider" : return getMediatorFactoryManager();
			case "errorProcessingDelegator" : return getErrorProcessingDelegator();
			case "aliasManager" : return getMicrogatewayAliasManager();
			case "xsltPolicyActionConvertor" : return getXSLTTransformationPolicyActionConverter();
			case "xsltListMediatorFactory" : return getXSLTListMediatorFactory();
			case "COMMON_UTILS" : return getCommonUtils();
			case "eureka" : return getEurekaRegistry();
			case "serviceConsul" : return getConsulRegistry();
			case "contentFactory" : return getContentFactory();
			case "ContextVariableAdapter" : return getContextVariableAdapter();
			case "AuthenticationModeHandlerFactory" : return getAuthenticationModeHandlerFactory();
			case "aliasReplacementController" : return getAliasReplacementController();
			case "jsonPathHandler" : return getJSONPathHandler();
			case "defaultPayloadIdentificationHandler" : return getXMLIdentifier();
			case "textHandler" : return getTextHandler();
			case "strategyManager" : return getStrategyManager();
			case "oauth2ScopeManager" : return getOAuth2ScopeManager();
			case "scopeManager" : return getGatewayScopeManager();
			case "metrics" : return getMicrogatewayMetricsManager();
			case "sslTransport" : return getISSSLTransport();
			case "messageContextReaderWriter" : return getContextReaderWriter();
			case "ServiceTypeVerifier" : return getServiceTypeVerifier();
			case "attributeVerifier" : return getAttributeVerifier();
			case "appMeshManager" : return getAppMeshManager();
		}
		return null;
	}

	/**
	 * Built on first request with no further setup and then shared.
	 */
	private static synchronized Object getISSSLTransport() {
		if(issslTransport == null) {
			issslTransport = new ISSSLTransport();
		}
		return issslTransport;
	}

	private static synchronized Object getMicrogatewayMetricsManager() {
		if(microgatewayMetricsManager == null){
			microgatewayMetricsManager = new MicrogatewayMetricsManager();
		}
		return microgatewayMetricsManager;
	}

	/**
	 * Takes the strategy manager's own shared instance instead of constructing one, and stores the
	 * reference so later calls skip the lookup.
	 */
	private static synchronized IStrategyManager getStrategyManager(){
		if(strategyManager == null){
			strategyManager = MicrogatewayStrategyManager.getInstance();
		}
		return strategyManager;
	}

	/**
	 * Delegates the build to initAliasReplacementController, which sets the field itself; both
	 * methods take the same class lock, so the nested call does not block.
	 */
	private static synchronized IAliasReplacementController getAliasReplacementController() {
		if(aliasReplacementController == null){
			initAliasReplacementController();
		}
		return aliasReplacementController;
	}

	/**
	 * Each call returns a new MicrogatewayCommonUtils; nothing is stored, so callers never share
	 * an instance through this getter.
	 */
	private static synchronized Object getCommonUtils() {
		return new MicrogatewayCommonUtils();
	}

	private static synchronized Object getXSLTListMediatorFactory(){
		if(xsltListMediatorFactory == null){
			xsltListMediatorFactory = new XSLTListMediatorFactory();
		}
		return xsltListMediatorFactory;
	}
	
	/**
	 * Each of these three content identification handlers is created once with its no-argument
	 * constructor; the XML identifier is what getBean returns for the
	 * "defaultPayloadIdentificationHandler" key.
	 */
	private static synchronized Object getJSONPathHandler() {
		if(jsonPathHandler == null)
			jsonPathHandler = new JSONPathHandler();
		
		return jsonPathHandler;
	}
	
	private static synchronized Object getXMLIdentifier() {
		if(restXMLIdentifier == null)
			restXMLIdentifier = new RestXMLIdentifier();
		
		return restXMLIdentifier;
	}
	
	private static synchronized Object getTextHandler() {
		if(textHandler == null)
			textHandler = new TextHandler();
		
		return textHandler;
	}

	/**
	 * This cached convertor is separate from the XSLT convertors that getConvertors creates afresh
	 * for the convertor manager.
	 */
	private static synchronized Object getXSLTTransformationPolicyActionConverter() {
		if(xsltTransformationPolicyActionConvertor == null)
			xsltTransformationPolicyActionConvertor = new XSLTTransformationPolicyActionConvertor();

		return xsltTransformationPolicyActionConvertor;
	}

	private static synchronized BaseAuthenticationModeHandlerFactory getAuthenticationModeHandlerFactory() {
		if(authenticationModeHandlerFactory == null)
			authenticationModeHandlerFactory = new BaseAuthenticationModeHandlerFactory();
		
		return authenticationModeHandlerFactory;
	}

	/**
	 * Also called at the start of getContextVariableManager, so the adapter may already exist by
	 * the time it is requested directly.
	 */
	private static synchronized BaseContextVariableAdapter getContextVariableAdapter() {
		if(contextVariableAdapter == null)
			contextVariableAdapter = new BaseContextVariableAdapter();
		
		return contextVariableAdapter;
	}

	private static synchronized Object getContentFactory() {
		if(contentFactory == null)
			contentFactory = new ContentFactory();
		
		return contentFactory;
	}

	/**
	 * Consul and Eureka registries are held in two separate fields even though both have the
	 * IServiceRegistry type, so each key keeps its own instance.
	 */
	private static synchronized Object getConsulRegistry() {
		if(serviceConsulRegistry == null)
			serviceConsulRegistry = new ServiceConsul();
		
		return serviceConsulRegistry;
	}
	
	private static synchronized Object getEurekaRegistry() {
		if(serviceEurekaRegistry == null)
			serviceEurekaRegistry = new Eureka();
		
		return serviceEurekaRegistry;
	}
	
	private static synchronized IAliasManager getMicrogatewayAliasManager() {
		if(microgatewayAliasManager==null) {
			microgatewayAliasManager = new MicrogatewayAliasManager();
		}
		return microgatewayAliasManager;
	}
	
	private static synchronized Object getConfigurationManager() {
		if(configurationManager==null) {
			configurationManager = new ConfigurationManager();
		}
		return configurationManager;
	}
	
	private static synchronized EventMarkerFactory getEventMarkerFactory() {
		if(eventMarkerFactory==null) {
			eventMarkerFactory = new EventMarkerFactory();
		}
		return eventMarkerFactory;
	}
	
	/**
	 * The flush interval and threshold are set before init() so that init runs with these values
	 * rather than the class defaults.
	 */
	private static synchronized BaseIntervalManager getIntervalManager() {
		if(intervalManager==null) {
			intervalManager = new BaseIntervalManager();
			intervalManager.setSieFlushInterval(2);
			intervalManager.setSieFlushThreshold(50);
			intervalManager.init();
		}
		return intervalManager;
	}
	
	private static synchronized PgMenCacheFactory getPgMenCacheFactory() {
		if(pgMenCacheFactory==null) {
			pgMenCacheFactory = new MGPgMenCacheFactory();
		}
		return pgMenCacheFactory;
	}
	
	/**
	 * init() runs once, immediately after construction and before the manager is first handed out.
	 */
	private static synchronized BaseCacheManager getCacheManager() {
		if(cacheManager==null) {
			cacheManager = new BaseCacheManager();
			cacheManager.init();
		}
		return cacheManager;
	}
	
	private static synchronized IPolicyManager getPolicyManager() {
		if(policyManager==null) {
			policyManager = new MicrogatewayPolicyManager();
		}
		return policyManager;
	}
	
	private static synchronized IAuthorizationManager getAuthorizationManager() {
		if(authorizationManager==null) {
			authorizationManager = new AuthorizationManager();
		}
		return authorizationManager;
	}
	
	private static synchronized IEventPublisher getEventPublisher() {
		if(eventPublisher==null) {
			eventPublisher = new BaseEventPublisher();
		}
		return eventPublisher;
	}
	
	private static synchronized IGatewayEventManager getGatewayEventManager() {
		if(gatewayEventManager == null) {
			gatewayEventManager = new GatewayEventManager();
		}
		return gatewayEventManager;
	}
	
	private static synchronized IESManager getEsManager() {
		if(esManager == null) {
			esManager = new MicrogatewayESManager();
		}
		return esManager;
	}
	
	private static synchronized ICustomDestinationManager getCustomDestinationManager() {
		if(customDestinationManager == null) {
			customDestinationManager = new MicrogatewayCustomDestinationManager(); 
		}
		return customDestinationManager;
	}
	
	private static synchronized IPasswordManager getPasswordManager() {
		if(passwordManager==null) {
			passwordManager = new MicrogatewayPasswordManager();
		}
		return passwordManager;
	}
	
	/**
	 * Asks for the collection work queue first. That call takes the same class lock again, which
	 * Java allows, and creates the queue if it is missing. The pool is then configured to grow
	 * from 1 to 8 threads over a queue of capacity 10000, and it is started with init() only after
	 * every setting is in place.
	 */
	private static synchronized DCPool getCollectionPool() {
		if(collectionPool == null) {
			collectionPool = new DCPool();
			collectionPool.setWorkQueue(getCollectionWorkQueue());
			collectionPool.setMinThreads(1);
			collectionPool.setMaxThreads(8);
			collectionPool.setForcefulShutdown(true);
			collectionPool.setPoolName("CollectionPool");
			collectionPool.init();
		}
		return collectionPool;
	}
	
	/**
	 * Capacity 10000 is set once, when the queue is created; later calls return the same queue
	 * without touching it again.
	 */
	private static synchronized DCWorkQueue<? extends DCProcessor> getCollectionWorkQueue() {
		if(collectionWorkQueue == null) {
			collectionWorkQueue = new DCWorkQueue<>();
			collectionWorkQueue.setQueueCapacity(10000);
		}
		return collectionWorkQueue;
	}
	
	/**
	 * Mirrors the collection pool but with 2 to 4 threads and the reporting queue of capacity
	 * 5000, so reporting starts with more idle threads but tops out lower.
	 */
	private static synchronized DCPool getReportingPool() {
		if(reportingPool == null) {
			reportingPool = new DCPool();
			reportingPool.setWorkQueue(getReportingWorkQueue());
			reportingPool.setMinThreads(2);
			reportingPool.setMaxThreads(4);
			reportingPool.setForcefulShutdown(true);
			reportingPool.setPoolName("ReportingPool");
			reportingPool.init();
		}
		return reportingPool;
	}
	
	private static synchronized DCWorkQueue<? extends DCProcessor> getReportingWorkQueue() {
		if(reportingWorkQueue == null) {
			reportingWorkQueue = new DCWorkQueue<>();
			reportingWorkQueue.setQueueCapacity(5000);
		}
		return reportingWorkQueue;
	}
	
	/**
	 * Fixed at one thread (minimum and maximum both 1), and no work queue is assigned here, unlike
	 * the collection and reporting pools.
	 */
	private static synchronized DCIntervalPool getIntervalPool() {
		if(intervalPool == null) {
			intervalPool = new DCIntervalPool();
			intervalPool.setMinThreads(1);
			intervalPool.setMaxThreads(1);
			intervalPool.setForcefulShutdown(true);
			intervalPool.setPoolName("IntervalPool");
			intervalPool.init();
		}
		return intervalPool;
	}
	
	/**
	 * The metric queue interface is backed by BaseCollectionManager, so getBean("metricQueue")
	 * hands out a collection manager.
	 */
	private static synchronized IMetricQueue getMetricQueue() {
		if(metricQueue == null) {
			metricQueue = new BaseCollectionManager();
		}
		return metricQueue;
	}
	
	private static synchronized IEventFactory getEventFactory() {
		if(eventFactory == null) {
			eventFactory = new BaseEventFactory();
		}
		return eventFactory;
	}
	
	private static synchronized IAuthenticationManager getAuthenticationManager() {
		if(authenticationManager == null) {
			authenticationManager = new AuthenticationManager();
		}
		return authenticationManager;
	}
	
	/**
	 * init() is called on the user manager right after construction, so callers always receive an
	 * initialised instance.
	 */
	private static synchronized IUserManager getUserManager() {
		if(userManager == null) {
			userManager = new UserManager();
			userManager.init();
		}
		return userManager;
	}
	
	/**
	 * This is the microgateway's own implementation of the ISUserManager interface, not the
	 * UserManager built by getUserManager.
	 */
	private static synchronized ISUserManager getISUserManager() {
		if(isUserManager == null) {
			isUserManager = new MicrogagtewayISUserManager();
		}
		return isUserManager;
	}
	
	private static synchronized RequireHTTPAuthenticatorInterface getRequireHTTPAuthenticator() {
		if(requireHTTPAuthenticator == null) {
			requireHTTPAuthenticator = new RequireHTTPAuthenticator();
		}
		return requireHTTPAuthenticator;
	}
	
	/**
	 * The root app finder finder is initialised once before being cached, just as the user manager
	 * and cache manager are.
	 */
	private static synchronized IRootAppFinderFinder getRootAppFinderFinder() {
		if(rootAppFinderFinder == null) {
			rootAppFinderFinder = new BaseRootAppFinderFinder();
			rootAppFinderFinder.init();
		}
		return rootAppFinderFinder;
	}
	
	private static synchronized BaseExpressionEvaluator getExpressionEvaluator() {
		if(expressionEvaluator == null) {
			expressionEvaluator = new BaseExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	/**
	 * Reuses ReverseMapFactory's own shared instance; getApplicationManager reads the application
	 * reverse maps from it.
	 */
	private static synchronized IReverseMapFactory getReverseMapFactory() {
		if(reverseMapFactory == null) {
			reverseMapFactory = ReverseMapFactory.getInstance();
		}
		return reverseMapFactory;
	}
	
	private static synchronized IIdentityContextCreator getIdentityContextCreator() {
		if(identityContextCreator == null) {
			identityContextCreator = new BaseIdentityContextCreator();
		}
		return identityContextCreator;
	}
	
	/**
	 * The transport manager is attached once, at creation; later callers receive the same endpoint
	 * with that manager already set.
	 */
	private static synchronized Object getPGHttpEndpointHandler() {
		if(pgHttpEndpointHandler == null) {
			pgHttpEndpointHandler = new PGHttpEndpoint();
			pgHttpEndpointHandler.setTransportManager(new MicrogatewayTransportManager());
		}
		return pgHttpEndpointHandler;
	}

	/**
	 * The endpoint factory is given a one-element list holding only an AddressEndpointFactory;
	 * Collections.singletonList makes that list fixed-size.
	 */
	private static synchronized Object getPGEndpointFactory() {
		if(pgEndpointFactory == null)
			pgEndpointFactory = new PGEndpointFactory(Collections.singletonList(new AddressEndpointFactory()));

		return pgEndpointFactory;
	}
	
	private static synchronized Object getAssetImporterFactory() {
		if(assetImporterFactory == null)
			assetImporterFactory = new MicrogatewayAssetImporterFactory();

		return assetImporterFactory;
	}
	
	private static synchronized Object getExceptionProvider() {
		if(exceptionProvider == null)
			exceptionProvider = new MicrogatewayExceptionProvider();

		return exceptionProvider;
	}
	
	/**
	 * The two store locations are set before init() so that init reads them. Any exception from
	 * construction or setup is rethrown as an unchecked MicrogatewayRuntimeException, so getBean
	 * callers need no checked-exception handling.
	 */
	private static synchronized Object getPolicyTemplatesStore() {
		if(policyTemplatesStore == null) {
			try {
				policyTemplatesStore = new PolicyTemplatesStore();
				policyTemplatesStore.setPolicyActionStoreLocation("/policyActions");
				policyTemplatesStore.setPolicyActionParameterStoreLocation("/policyActionParameters");
				policyTemplatesStore.init();
			} catch (Exception e) {
				throw new MicrogatewayRuntimeException("Error in policy template setup", e);
			}
		}
		return policyTemplatesStore;
	}
	
	private static synchronized Object getRestServiceManager() {
		if(restServiceManager == null) {
			restServiceManager = new RestServiceManager();
		}
		return restServiceManager;
	}
	
	private static synchronized Object getEffectivePolicyEvaluatorFactory() {
		if(effectivePolicyEvaluatorFactory == null)
			effectivePolicyEvaluatorFactory = new MicrogatewayEffectivePolicyEvaluatorFactory();

		return effectivePolicyEvaluatorFactory;
	}
	
	/**
	 * ServiceManagers is created just to supply its list of service managers to the deployment
	 * manager's constructor.
	 */
	private static synchronized Object getDeploymentManager() {
		if(deploymentManager == null)
			deploymentManager = new APIDeploymentManager(new ServiceManagers().getServiceManagers());

		return deploymentManager;
	}
	
	/**
	 * Built from the static policy-and-type data and the policy delegator provider from a new
	 * Delegators object.
	 */
	private static synchronized Object getRuntimePolicyManager() {
		if(runtimePolicyManager == null)
			runtimePolicyManager = new RuntimePolicyManager(PoliciesAndType.getPoliciesAndType(), new Delegators().getPolicyDelegatorProvider());

		return runtimePolicyManager;
	}
	
	private static synchronized Object getApiManager() {
		if(apiManager == null)
			apiManager = new MicrogatewayApiManager();

		return apiManager;
	}
	
	/**
	 * The created manager is given the reverse maps for GatewayEntityType.APPLICATIONS before it
	 * is cached. This may build the reverse map factory on the way, under the same reentrant class
	 * lock.
	 */
	private static synchronized Object getApplicationManager() {
		if(applicationManager == null) {
			applicationManager = new MicrogatewayApplicationManager<>();
			((MicrogatewayApplicationManager<?>)applicationManager).setReverseMaps(getReverseMapFactory().getReverseMaps(GatewayEntityType.APPLICATIONS));
		}
		return applicationManager;
	}
	
	private static synchronized Object getPolicyObjectProvider() {
		if(policyObjectProvider == null)
			policyObjectProvider = new MicrogatewayPolicyObjectProvider();

		return policyObjectProvider;
	}
	
	private static synchronized Object getApiPolicyAssociationStore() {
		if(apiPolicyAssociationStore==null)
			apiPolicyAssociationStore = new APIPolicyAssociationStore();

		return apiPolicyAssociationStore;
	}
	
	private static synchronized Object getPolicySequenceFactory() {
		if(policySequenceFactory==null)
			policySequenceFactory = new MicrogatewayPolicySequenceFactory();

		return policySequenceFactory;
	}
	
	private static synchronized Object getServiceFactoryProvider() {
		if(serviceFactoryProvider==null)
			serviceFactoryProvider = new ServiceFactoryProvider();

		return serviceFactoryProvider;
	}
	private static synchronized Object getPolicyActionUpdater() {
		if(policyActionUpdater == null)
			policyActionUpdater = new MicrogatewayDesigntimePolicyActionUpdater();

		return policyActionUpdater;
	}
	
	private static synchronized AssetDeployer getAssetDeployer() {
		if(assetDeployer==null) {
			assetDeployer = new AssetDeployer();
		}
		return assetDeployer;
	}
	
	/**
	 * The base path is read from the running gateway's global configuration on the first call
	 * only. The gateway's global context must therefore be available by then, and later changes to
	 * the base path are not picked up by the cached finder.
	 */
	private static synchronized RestServiceFinder getRestServiceFinder() {
		if(restServiceFinder == null) {
			
			IConfiguration configuration = Microgateway.getGlobalContext().getConfiguration();
			String basePath = configuration.getBasePath();
			restServiceFinder = new RestServiceFinder(basePath);
			return restServiceFinder;
		}
		return restServiceFinder;
	}

	/**
	 * Takes the shared ErrorMessagesManager and, on first use only, registers factories under the
	 * keys "text", "xml" and "json" in its factory map; later calls return it without registering
	 * again.
	 */
	private static synchronized ErrorMessagesManager getErrorMessagesManager(){
		if(errorMessagesManager == null){
			errorMessagesManager = ErrorMessagesManager.getInstance();
			errorMessagesManager.getErrorMessageFactories().put("text", new TextErrorMessageFactory());
			errorMessagesManager.getErrorMessageFactories().put("xml", new XMLErrorMessageFactory());
			errorMessagesManager.getErrorMessageFactories().put("json", new JsonErrorMessageFactory());
		}
		return errorMessagesManager;
	}

	/**
	 * The adapter call's result is discarded; its only effect is to make sure the adapter
	 * singleton exists before the context variable manager is created or returned.
	 */
	private static synchronized IContextVariableManager getContextVariableManager() {
		getContextVariableAdapter();
		if (contextVariableManager == null){
			contextVariableManager = new BaseContextVariableManager();
		}
		return contextVariableManager;
	}

	/**
	 * A single anonymous handler is created once and shared; every request for "corsHandler"
	 * receives this same object.
	 */
	private static synchronized ICORSHandler getCorsHandler() {
		if(corsHandler == null){
			corsHandler = new ICORSHandler() {
				@Override
				public void handleCORS(MessageContext messageContext) {
					//ignore call
				}
			};
		}
		return corsHandler;
	}

	private static synchronized IContentHandlingManager getContentHandlingManager() {
		if(contentHandlingManager == null){
			contentHandlingManager = new MicroGatewayContentHandlingManager();
		}
		return contentHandlingManager;
	}

	private static synchronized IAppMeshManager getAppMeshManager() {
		if(appMeshManager==null) {
			appMeshManager = new MicrogatewayAppMeshManager();
		}
		return appMeshManager;
	}

	/**
	 * Not synchronized and not cached. Each call builds a new manager and gives it a freshly built
	 * convertor map, so two callers never share a convertor manager.
	 */
	private static OMElementConvertorManager getOMElementConvertorManager(){
		OMElementConvertorManager convertor = new OMElementConvertorManager();
		convertor.setConvertors(getConvertors());
		return convertor;
	}

	/**
	 * Keys are policy action names, and each maps to the convertor for that action. A new HashMap
	 * and new convertor objects are made on every call. For example, "xsltTransformation" and
	 * "payloadTransformation" each get their own XSLTTransformationPolicyActionConvertor, and
	 * neither is the cached one from getXSLTTransformationPolicyActionConverter.
	 */
	private static Map<String,OMElementConvertor> getConvertors(){
		Map<String,OMElementConvertor> map = new HashMap<>();
		map.put("monitorSLA", new MonitorSLAConvertor());		
		map.put("monitorServicePerformance", new MonitorServicePerformanceConvertor());
		map.put("straightThroughRouting", new RoutingActionConvertor());
		map.put("evaluatePolicy", new IAMPolicyActionConvertor());
		map.put("authorizeUser", new AuthorizeUserPolicyActionConvertor());
		
		//error processing
		map.put("conditionalErrorProcessing", new ConditionalErrorProcessingOMElementConvertor());
		map.put("faultCriteria", new FaultCriteriaOMElementConvertor());				 
		map.put("customFailureMessages", new FaultElementOMElementConvertor());
		map.put("customErrorVariable", new CustomVariableOMElementConvertor());
		//~error processing
		
		//throttling
		map.put("throttle", new ThrottlePolicyActionConvertor());
		//~throttling
		
		//transformations
		map.put("xsltTransformation", new XSLTTransformationPolicyActionConvertor());
		map.put("payloadTransformation", new XSLTTransformationPolicyActionConvertor());
		//~transformations
		
		//routing
		map.put("contentBasedRouting", new ContentBasedRoutingActionConvertor());
		map.put("contextBasedRouting", new ContextBasedRoutingActionConvertor());
		//~routing

		//other
		map.put("validateAPISpec", new ValidateAPISpecPolicyActionConvertor());
		//~other
		return map;
	}

	/**
	 * The delegator is created once, but each delegate call wraps the given base fault mediator in
	 * a new PGDynamicFaultMediatorHttp. It returns whatever that mediator's mediate returns for
	 * the message context.
	 */
	private static synchronized IErrorProcessingDelegator getErrorProcessingDelegator() {
		if(errorProcessingDelegator == null){
			errorProcessingDelegator = new IErrorProcessingDelegator() {
				@Override
				public boolean delegate(MessageContext messageContext, PGDynamicFaultMediatorBase baseFaultMediator) {
					return new PGDynamicFaultMediatorHttp(baseFaultMediator).mediate(messageContext);
				}
			};
		}
		return errorProcessingDelegator;
	}

	/**
	 * Reuses the mediator provider from Delegators; the cast throws ClassCastException if that
	 * provider is not a MediatorFactoryManager.
	 */
	private static synchronized MediatorFactoryManager getMediatorFactoryManager() {
		if(factoryManager == null){
			factoryManager = (MediatorFactoryManager) Delegators.getMediatorProvider();
		}
		return factoryManager;
	}
	
	/**
	 * Builds a two-level replacer tree keyed by alias class. For an EndpointAlias the
	 * EndpointAliasTemplateReplacer is used; for PolicyActionWrapper targets it hands off to
	 * PolicyActionEndpointAliasReplacer, which picks one of four replacers by policy action name.
	 * ServiceRegistryModel, HTTPTransportSecurityAlias, TransformationAlias and
	 * AWSConfigurationAlias each map straight to one replacer.
	 */
	private static synchronized void initAliasReplacementController() {
		aliasReplacementController = new AliasReplacementControllerImpl();
		Map<Class<? extends Alias>, AliasTemplateReplacer<? extends IAliasReplaceable, ? extends Alias>> replacers =  new HashMap<>();
		((AliasReplacementControllerImpl) aliasReplacementController).setReplacers(replacers);
		EndpointAliasTemplateReplacer epatr = new EndpointAliasTemplateReplacer();
		Map<Class<? extends IAliasReplaceable>, AliasTemplateReplacer<? extends IAliasReplaceable, EndpointAlias>> epatrReplacers =  new HashMap<>();		
		// Policy action names not among the four registered here ("straightThroughRouting",
		// "contentBasedRouting", "contextBasedRouting", "customPolicy") have no endpoint alias
		// replacer at this level.
		PolicyActionEndpointAliasReplacer paepar = new PolicyActionEndpointAliasReplacer();
		Map<String, PolicyActionEndpointAliasReplacer> paepaReplacers =  new HashMap<>();
		paepaReplacers.put("straightThroughRouting", new StraightThroughRoutingEndpointAliasReplacer());
		paepaReplacers.put("contentBasedRouting", new ContentBasedRoutingEndpointAliasReplacer());
		paepaReplacers.put("contextBasedRouting", new ContextBasedRoutingEndpointAliasReplacer());
		paepaReplacers.put("customPolicy", new CustomExtensionEndpointAliasReplacer());
		paepar.setReplacers(paepaReplacers);
		// Only PolicyActionWrapper is registered as a target type for endpoint alias replacement.
		epatrReplacers.put(PolicyActionWrapper.class, paepar);
		epatr.setReplacers(epatrReplacers);		
		replacers.put(EndpointAlias.class, epatr);
		replacers.put(ServiceRegistryModel.class, new ServiceRegistryAliasReplacer());
		replacers.put(HTTPTransportSecurityAlias.class, new HTTPTransportSecurityAliasReplacer());		
		replacers.put(TransformationAlias.class, new TransformationAliasReplacer());
		replacers.put(AWSConfigurationAlias.class, new AWSConfigurationAliasReplacer());
	}

	/**
	 * Plain string concatenation with no separator added: a root of /a/b and a path /x give
	 * /a/b/x, while a path without a leading slash is joined straight onto the root's last
	 * segment.
	 */
	public String getResourceByPath(String pathToResource) throws Exception {
		return Environment.getRootDir() + pathToResource;
	}

	/**
	 * Reports true at once, since nothing needs loading ahead of time; every bean is built on its
	 * first request.
	 */
	public boolean isContextLoaded() {
		return true;
	}

	private static IStrategyManager strategyManager = null;

	/**
	 * Public, unlike most getters, but uses the same class lock and caches the OAuth2 scope
	 * manager's own shared instance after the first call.
	 */
	public synchronized static IOAuth2ScopeManager getOAuth2ScopeManager(){
		if(oAuth2ScopeManager == null){
			oAuth2ScopeManager = MicrogatewayOAuth2ScopeManager.getInstance();
		}
		return oAuth2ScopeManager;
	}

	/**
	 * Same pattern as the OAuth2 scope manager: the scope manager's shared instance is fetched
	 * once and kept in a static field.
	 */
	public synchronized static IGatewayScopeManager getGatewayScopeManager(){
		if(gatewayScopeManager == null){
			gatewayScopeManager = MicrogatewayScopeManager.getInstance();
		}
		return gatewayScopeManager;
	}
	/**
	 * Public and not synchronized. Each call returns a new anonymous reader/writer whose only
	 * override supplies the policy stage key.
	 */
	public static IBaseMessageContextReaderWriter  getContextReaderWriter(){
		return new IBaseMessageContextReaderWriter() {
			@Override
			public String getPolicyStageKey() {
				return "";
			}
		};
	}
	
	/**
	 * The filter map is built completely in a local verifier, and the field is set only after that
	 * verifier is configured. For example, a REST, SOAP or ODATA service type allows the scopes
	 * HTTP_METHOD and API, and any other service type has no entry in the map.
	 */
	private static synchronized ServiceTypeVerifier getServiceTypeVerifier(){
		if(serviceTypeVerifier == null) {
			Map<String, List<String>> serviceTypeFilterMap = new HashMap<>();
			
			// Each service type gets its own mutable ArrayList copy, so changing one type's list
			// later does not affect the others.
			serviceTypeFilterMap.put("REST", 
					new ArrayList<>(Arrays.asList("HTTP_METHOD", "API")));
			
			serviceTypeFilterMap.put("SOAP", 
					new ArrayList<>(Arrays.asList("HTTP_METHOD", "API")));

			serviceTypeFilterMap.put("ODATA", 
					new ArrayList<>(Arrays.asList("HTTP_METHOD", "API")));
			
			ServiceTypeVerifier temp = new ServiceTypeVerifier();
			temp.setServiceTypeFilterMap(serviceTypeFilterMap);
			serviceTypeVerifier = temp;						
		}
		return serviceTypeVerifier;
	}

	/**
	 * Configures three rule sets: which attributes belong to each scope, which attributes each
	 * comparison operation accepts, and which attributes accept no operation. The verifier is
	 * published to the field only after all three are set.
	 */
	private static synchronized AttributeVerifier getAttributeVerifier(){
		if(attributeVerifier == null) {						
			
			//Map of scope with valid attributes
			Map<String, List<String>> attributeFilterMap = new HashMap<>();
			// The six API attributes here match allApiLevelAttributes below; the two are separate
			// lists, so changing one does not change the other.
			attributeFilterMap.put("API", 
					new ArrayList<>(Arrays.asList(
						"API_NAME", 
						"API_DESCRIPTION", 
						"API_VERSION", 
						"API_TAG",
						"RESOURCE_OPERATION_TAG",
						"METHOD_TAG")));
			
			attributeFilterMap.put("HTTP_METHOD", 
					new ArrayList<>(Arrays.asList(
						"GET", 
						"PUT", 
						"POST",
						"PATCH",
						"DELETE",
						"HEAD")));

			// Attributes are split by value kind. All six API attributes accept EQUALS and
			// NOT_EQUALS, the five string attributes accept the text operations, and API_VERSION
			// alone accepts LESS_THAN and GREATER_THAN.
			List<String> allApiLevelAttributes = 	Arrays.asList(
					"API_NAME", 
					"API_DESCRIPTION", 
					"API_VERSION", 
					"API_TAG",
					"RESOURCE_OPERATION_TAG",
					"METHOD_TAG");

			List<String> allStringApiLevelAttributes = 	Arrays.asList(
					"API_NAME", 
					"API_DESCRIPTION", 
					"API_TAG",
					"RESOURCE_OPERATION_TAG",
					"METHOD_TAG");
		
			List<String> allIntApiLevelAttributes = 	Arrays.asList(
					"API_VERSION");
		
			
			//Map of operations with the attributes on which each operation can be applied
			Map<String, List<String>> attributeOperationMap = new HashMap<>();			
			
			// Each operation gets its own ArrayList copy of the shared attribute list, so the nine
			// entries never alias one another. For example, CONTAINS accepts API_NAME but not
			// API_VERSION, while LESS_THAN accepts only API_VERSION.
			attributeOperationMap.put("EQUALS", new ArrayList<>(allApiLevelAttributes));
			attributeOperationMap.put("CONTAINS", new ArrayList<>(allStringApiLevelAttributes));
			attributeOperationMap.put("NOT_CONTAINS", new ArrayList<>(allStringApiLevelAttributes));
			attributeOperationMap.put("STARTS_WITH", new ArrayList<>(allStringApiLevelAttributes));
			attributeOperationMap.put("NOT_STARTS_WITH", new ArrayList<>(allStringApiLevelAttributes));
			attributeOperationMap.put("ENDS_WITH", new ArrayList<>(allStringApiLevelAttributes));
			attributeOperationMap.put("LESS_THAN", new ArrayList<>(allIntApiLevelAttributes));
			attributeOperationMap.put("GREATER_THAN", new ArrayList<>(allIntApiLevelAttributes));
			attributeOperationMap.put("NOT_EQUALS", new ArrayList<>(allApiLevelAttributes));
			
			//Attributes on which no operation can be applied
			List<String> operationNotAllowedAttributes = 	Arrays.asList(
						"GET",
						"PUT",
						"PATCH",
						"POST",
						"DELETE",
						"HEAD");			
			
			// The HTTP method names appear both as the HTTP_METHOD scope's attributes and in the
			// no-operation list, so a method can be selected but not compared.
			AttributeVerifier temp = new AttributeVerifier();
			temp.setAttributeFilterMap(attributeFilterMap);
			temp.setAttributeOperationMap(attributeOperationMap);
			temp.setOperationNotAllowedAttributes(operationNotAllowedAttributes);
			attributeVerifier = temp;			 
		}
		return attributeVerifier;		
	}
	
	/**
	 * These cached fields belong to the later getters (scope managers, metrics, SSL transport, the
	 * two verifiers and the app mesh manager) and follow the same rule as the fields at the top:
	 * null until their getter first runs.
	 */
	private static IOAuth2ScopeManager oAuth2ScopeManager = null;
	private static IGatewayScopeManager gatewayScopeManager = null;
	private static MicrogatewayMetricsManager microgatewayMetricsManager = null;
	private static ISSSLTransport issslTransport = null;
	private static ServiceTypeVerifier serviceTypeVerifier = null;
	private static AttributeVerifier attributeVerifier = null;
	private static IAppMeshManager appMeshManager = null;
}
