/*
 * Assembles the Synapse policy-delegation setup and answers support queries about policy actions
 * and identification types. getPolicyDelegatorProvider lazily builds one PolicyDelegatorProvider
 * per instance. Its only delegator is a SynapseDelegatorCreator keyed "synapse", wired with three
 * parts: a map of policy-action names to mediator factories, the OMElement convertor manager taken
 * from the ConfigProvider bean provider, and a mediator provider holding a fixed set of Synapse
 * mediator factories. checkPolicyAction and getIAMPolicyActionConvertor look names up in that same
 * factory map and convertor manager. isIAMSupported and isUnSupportedPolicyActionParameters test
 * membership in static lists that are filled on first use.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.policy.PolicyAction;
import com.zallador.apigateway.runtime.provider.factory.convertors.IAMPolicyActionConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertor;
import com.zallador.apigateway.runtime.provider.factory.convertors.OMElementConvertorManager;
import com.zallador.apigateway.runtime.provider.policy.factory.PolicyDelegatorProvider;
import com.zallador.apigateway.runtime.provider.policy.factory.SynapseDelegatorCreator;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.PGSendMediatorFactory;
import com.zallador.pg.config.endpoints.PGEndpointFactory;
import com.zallador.pg.mediators.DataMaskingMediatorFactory;
import com.zallador.pg.mediators.factory.AuthorizationMediatorFactory;
import com.zallador.pg.mediators.factory.BaseEnforcePolicyMediatorFactory;
import com.zallador.pg.mediators.factory.BaseFaultCriteriaAllMediatorFactory;
import com.zallador.pg.mediators.factory.BasePgMenMonitorPolicyMediatorFactory;
import com.zallador.pg.mediators.factory.BasePgMenSlaPolicyMediatorFactory;
import com.zallador.pg.mediators.factory.BaseTransformationMediatorFactory;
import com.zallador.pg.mediators.factory.BaseTransportInboundMediatorFactory;
import com.zallador.pg.mediators.factory.BaseValidateAPISpecMediatorFactory;
import com.zallador.pg.mediators.factory.CORSMediatorFactory;
import com.zallador.pg.mediators.factory.CustomDestinationMediatorFactory;
import com.zallador.pg.mediators.factory.CustomExtensionMediatorFactory;
import com.zallador.pg.mediators.factory.EntryProtocolPolicyFactory;
import com.zallador.pg.mediators.factory.IMediatorProvider;
import com.zallador.pg.mediators.factory.MashupAggregatorMediatorFactory;
import com.zallador.pg.mediators.factory.MashupCompositeMediatorFactory;
import com.zallador.pg.mediators.factory.MashupSendMediatorFactory;
import com.zallador.pg.mediators.factory.MediatorFactoryManager;
import com.zallador.pg.mediators.factory.OutboundTransportSecurityFactory;
import com.zallador.pg.mediators.factory.PgFaultMediatorFactory;
import com.zallador.pg.mediators.factory.PolicyActionMediatorFactory;
import com.zallador.pg.mediators.factory.XSLTListMediatorFactory;
import com.zallador.pg.mediators.factory.XSLTMediatorRuntimeFactory;
import com.zallador.pg.mediators.factory.routing.AndMediatorFactory;
import com.zallador.pg.mediators.factory.routing.BaseConditionMediatorFactory;
import com.zallador.pg.mediators.factory.routing.ContentMediatorFactory;
import com.zallador.pg.mediators.factory.routing.ContextMediatorFactory;
import com.zallador.pg.mediators.factory.routing.OrMediatorFactory;
import com.zallador.pg.mediators.factory.routing.RuleMediatorFactory;
import com.zallador.pg.policy.IPolicyDelegatorFactory;
import com.zallador.pg.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;
import org.apache.synapse.config.xml.MediatorFactory;
import org.apache.synapse.mediators.AbstractMediator;

public class Delegators {

    /**
     * Identification-type name for OAuth2 tokens; it is also one of the names accepted by
     * isIAMSupported.
     */
    public static final String IAM_OAUTH2 = "oAuth2Token";

    /**
     * Filled on the first isIAMSupported call.
     */
    private static List<String> supportedIAMs = null;

    /**
     * Static, so it is shared by every instance; isUnSupportedPolicyActionParameters fills it when
     * it finds it empty.
     */
    private static List<String> unSupportedPolicyActionParameters = new ArrayList<>();

    /**
     * Created on the first getPolicyDelegatorProvider call and reused by later calls on the same
     * instance.
     */
    private PolicyDelegatorProvider policyDelegatorProvider = null;

    /**
     * Cached by getDelegators, so the delegator set is built once per instance.
     */
    private Map<String, IPolicyDelegatorFactory> delegatorMap = null;

    public PolicyDelegatorProvider getPolicyDelegatorProvider() {
        // Lazy setup: repeated calls return the same provider without rebuilding the delegators or
        // the mediator factories behind them.
        if (policyDelegatorProvider == null) {
            policyDelegatorProvider = new PolicyDelegatorProvider();

            // just add the required delegators (under "delegators")
            policyDelegatorProvider.setDelegators(getDelegators());
        }

        return policyDelegatorProvider;
    }

    private Map<String, IPolicyDelegatorFactory> getDelegators() {
        if (this.delegatorMap == null) {
            this.delegatorMap = new HashMap<>();
            // "synapse" is the only delegator name registered, so a lookup under any other name
            // finds no entry.
            this.delegatorMap.put("synapse", getSynapseDelegatorCreator());
        }

        return this.delegatorMap;
    }

    /**
     * Builds a fresh creator on each call; getDelegators calls it only once per instance because
     * of its cache.
     */
    private SynapseDelegatorCreator getSynapseDelegatorCreator() {
        SynapseDelegatorCreator delegator = new SynapseDelegatorCreator();

        // The creator receives its own new factory map, separate from the maps that
        // checkPolicyAction builds.
        delegator.setPolicyActionFactories(getPolicyActionFactories());
        delegator.setOmelementConvertorManager(getOMElementConvertorManager());
        delegator.setMediatorProvider(getMediatorProvider());
        return delegator;
    }

    /**
     * Builds a new map of new factory objects on every call. Keys are policy-action template
     * names. For example, "requestTransformation" and "responseTransformation" get separate
     * BaseTransformationMediatorFactory instances, and three data-masking keys each get their own
     * DataMaskingMediatorFactory.
     */
    private Map<String, PolicyActionMediatorFactory> getPolicyActionFactories() {
        Map<String, PolicyActionMediatorFactory> map = new HashMap<>();

        map.put("entryProtocolPolicy", new EntryProtocolPolicyFactory());
        map.put("inboundAuthTransport", new BaseTransportInboundMediatorFactory());
        map.put("outboundTransportAuthentication", new OutboundTransportSecurityFactory());
        // Registered so that checkPolicyAction accepts callbackURLReplacer; the mediator it yields
        // leaves the message alone and reports success.
        map.put("callbackURLReplacer", new PolicyActionMediatorFactory() {
            @Override
            public Mediator createMediator(PolicyAction action) {
                return new AbstractMediator() {
                    @Override
                    public boolean mediate(MessageContext messageContext) {
                        // no-op: lets the message pass unchanged
                        return true;
                    }
                };
            }
        });

        map.put("requestTransformation", new BaseTransformationMediatorFactory());
        map.put("requestDataMasking", new DataMaskingMediatorFactory());
        map.put("responseTransformation", new BaseTransformationMediatorFactory());
        map.put("responseDataMasking", new DataMaskingMediatorFactory());
        map.put("faultDataMasking", new DataMaskingMediatorFactory());
        map.put("mashupRouting", new MashupSendMediatorFactory());
        map.put("mashupComposition", new MashupCompositeMediatorFactory());
        map.put("mashupAggregator", new MashupAggregatorMediatorFactory());
        map.put("cors", new CORSMediatorFactory());
        map.put("customPolicy", new CustomExtensionMediatorFactory());
        map.put("customDestination", new CustomDestinationMediatorFactory());
        return map;
    }

    /**
     * Static and rebuilt on every call: each call makes a new MediatorFactoryManager with new
     * factory instances. Only the send factory depends on outside state, the pgEndpointFactory
     * bean, so the ConfigProvider bean provider has to be ready before this runs.
     */
    public static IMediatorProvider getMediatorProvider() {
        MediatorFactoryManager mediatorFactoryManager = new MediatorFactoryManager();

        // A HashSet keeps no registration order among the factories.
        Set<MediatorFactory> factories = new HashSet<MediatorFactory>();

        PGSendMediatorFactory sendMediatorFactory = new PGSendMediatorFactory();
        sendMediatorFactory.setPgEndpointFactory((PGEndpointFactory) ConfigProvider.getInstance().getBeanProvider().getBean("pgEndpointFactory"));
        factories.add(sendMediatorFactory);

        factories.add(new BaseEnforcePolicyMediatorFactory());
        factories.add(new AuthorizationMediatorFactory());
        factories.add(new PgFaultMediatorFactory());
        factories.add(new BaseFaultCriteriaAllMediatorFactory());

        factories.add(new BasePgMenSlaPolicyMediatorFactory());
        factories.add(new BasePgMenMonitorPolicyMediatorFactory());
        factories.add(new ContentMediatorFactory());
        factories.add(new XSLTListMediatorFactory());
        factories.add(new XSLTMediatorRuntimeFactory());
        factories.add(new RuleMediatorFactory());
        factories.add(new ContextMediatorFactory());
        factories.add(new BaseConditionMediatorFactory());
        factories.add(new OrMediatorFactory());
        factories.add(new AndMediatorFactory());
        factories.add(new BaseValidateAPISpecMediatorFactory());

        mediatorFactoryManager.setFactories(factories);

        return mediatorFactoryManager;
    }

    // verify that the given policy action is configured as mediator (or alternatively requires no mediator in the synapse flow)
    public boolean checkPolicyAction(String templateKey) {
        // A policy type of "NoDelegator", compared ignoring case, means the action needs no
        // mediator and counts as supported.
        String policyType = PoliciesAndType.getPoliciesAndType().get(templateKey);
        if(!CollectionUtils.isEmpty(policyType) && "NoDelegator".equalsIgnoreCase(policyType)) {
            return true;
        }

        // Otherwise the action is supported if either a policy-action factory or an OMElement
        // convertor is registered under the key; "cors", for example, passes through the factory
        // map. Each call builds a whole new factory map just for this lookup.
        return getPolicyActionFactories().get(templateKey) != null || getOMElementConvertorManager().getConvertors().get(templateKey) != null;
    }

    public IAMPolicyActionConvertor getIAMPolicyActionConvertor(String templateKey) {
        // A missing key, or a convertor of another type, makes the method return null.
        OMElementConvertor convertor = getOMElementConvertorManager().getConvertors().get(templateKey);
        if (convertor instanceof IAMPolicyActionConvertor)
            return (IAMPolicyActionConvertor)convertor;

        return null;
    }

    private OMElementConvertorManager getOMElementConvertorManager() {
        // Fetched from the shared bean provider on every call rather than cached; the cast throws
        // ClassCastException if the bean has another type.
        return (OMElementConvertorManager) ConfigProvider.getInstance().getBeanProvider().getBean("omElementConvertorManager");
    }

    /**
     * Synchronized, so the static list is filled only once even under concurrent calls. Matching
     * is exact and case-sensitive: "apiKey" is supported, but "APIKEY" is not.
     */
    public static synchronized boolean isIAMSupported(String identificationType) {
        if (supportedIAMs == null) {
            supportedIAMs = new ArrayList<String>();
            supportedIAMs.add("ipAddressRange");
            supportedIAMs.add("hostNameAddress");
            supportedIAMs.add("payloadElement");
            supportedIAMs.add("apiKey");
            supportedIAMs.add("httpBasicAuth");
            supportedIAMs.add("token");
            supportedIAMs.add("jwtClaims");
            supportedIAMs.add(IAM_OAUTH2);
            supportedIAMs.add("openIdClaims");
            supportedIAMs.add("httpsCertificate");
        }

        return supportedIAMs.contains(identificationType);
    }

    /**
     * "invokeISService" is the only parameter listed, so any other template name returns false.
     */
    public boolean isUnSupportedPolicyActionParameters(String policyActionParameterTemplate) {

        if (unSupportedPolicyActionParameters.isEmpty()) {
            unSupportedPolicyActionParameters.add("invokeISService");
        }

        return unSupportedPolicyActionParameters.contains(policyActionParameterTemplate);
    }
}
