// Stand-in for the maker's REST runtime: the per-request message context that carries a call through mediation.
package com.zallador.pg.rest;

import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.pg.config.IAnalyticsManager;
import com.zallador.pg.context.GatewayMessageContext;
import com.zallador.pg.dispatch.ServiceFinderMatch;
import com.zallador.pg.service.Service;
import com.zallador.pg.utils.RuntimeHttpUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.BiConsumer;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.addressing.RelatesTo;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.synapse.FaultHandler;
import org.apache.synapse.Mediator;
import org.apache.synapse.config.SynapseConfiguration;
import org.apache.synapse.core.SynapseEnvironment;
import org.apache.synapse.endpoints.Endpoint;

/**
 * A Synapse message context for one REST call. Besides the Synapse state (properties, fault
 * stack, addressing, flags) it holds the gateway's own: the matched service, the analytics
 * manager, request and response bodies and the servlet response. There is no Synapse
 * configuration behind it, so sequence and endpoint look-ups by name find nothing.
 */
public class RestMessageContext implements GatewayMessageContext {

    private static final Log SERVICE_LOG = LogFactory.getLog(RestMessageContext.class);

    private final Map<String, Object> properties = new HashMap<>();
    private final Stack<FaultHandler> faultStack = new Stack<>();
    private Map<String, Object> contextEntries = new HashMap<>();

    private SynapseConfiguration configuration;
    private SynapseEnvironment environment;
    private SOAPEnvelope envelope;
    private EndpointReference faultTo;
    private EndpointReference from;
    private EndpointReference replyTo;
    private EndpointReference to;
    private RelatesTo[] relatesTo;
    private String messageID;
    private String wsaAction;
    private String wsaMessageID;
    private String soapAction;
    private boolean doingMTOM;
    private boolean doingSWA;
    private boolean doingPOX;
    private boolean doingGET;
    private boolean response;
    private boolean faultResponse;
    private int tracingState;

    private Service service;
    private IAnalyticsManager analyticsMgr;
    private IContent requestContent;
    private IContent responseContent;
    private Object httpResponse;
    private BiConsumer<String, String> responseSetter;
    private String protocol;
    private boolean preflightRequest;

    // Gateway state

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public IAnalyticsManager getAnalyticsMgr() {
        return analyticsMgr;
    }

    public void setAnalyticsMgr(IAnalyticsManager analyticsMgr) {
        this.analyticsMgr = analyticsMgr;
    }

    public IContent getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(IContent requestContent) {
        this.requestContent = requestContent;
    }

    public IContent getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(IContent responseContent) {
        this.responseContent = responseContent;
    }

    /**
     * The servlet response of the request (typed Object: this runtime needs no servlet API).
     */
    public void setHttpResponse(Object httpResponse) {
        this.httpResponse = httpResponse;
    }

    /**
     * Receives header writes that mediators want to pass straight to the client response.
     */
    public void setResponseSetter(BiConsumer<String, String> responseSetter) {
        this.responseSetter = responseSetter;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isPreflightRequest() {
        return preflightRequest;
    }

    public void setPreflightRequest(boolean preflightRequest) {
        this.preflightRequest = preflightRequest;
    }

    /**
     * Whether this context is one participant call of a composite (mashup) API; such calls pass
     * error responses on instead of failing. A plain request context never is.
     */
    public boolean isParticipatingAPIContext() {
        return false;
    }

    /**
     * Status a mediator wants to answer with instead of the backend's; 200 means "none". No
     * mediator of this runtime asks for one.
     */
    public int getHttpReturnCode() {
        return HttpURLConnection.HTTP_OK;
    }

    /**
     * The Content-Type of the response headers gathered so far, or null.
     */
    public String getResponseContentType() {
        return RuntimeHttpUtils.getHeaderValue(RuntimeHttpUtils.getResponseHeaders(this), "Content-Type", null);
    }

    /**
     * The resource path of the request below the API, from the dispatch match; null before
     * dispatch.
     */
    public String getResourcePath() {
        Object match = getProperty("client.request.url-parts");
        return match instanceof ServiceFinderMatch ? ((ServiceFinderMatch) match).getResourcePath() : null;
    }

    @Override
    public String getServiceNameWithVersion() {
        return RuntimeHttpUtils.getServiceNameWithVersion(service);
    }

    // Synapse message context

    @Override
    public SynapseConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void setConfiguration(SynapseConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public SynapseEnvironment getEnvironment() {
        return environment;
    }

    @Override
    public void setEnvironment(SynapseEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public Map<String, Object> getContextEntries() {
        return contextEntries;
    }

    @Override
    public void setContextEntries(Map<String, Object> contextEntries) {
        this.contextEntries = contextEntries;
    }

    @Override
    public Mediator getMainSequence() {
        return null;
    }

    @Override
    public Mediator getFaultSequence() {
        return null;
    }

    @Override
    public Mediator getSequence(String key) {
        return null;
    }

    @Override
    public Mediator getSequenceTemplate(String key) {
        return null;
    }

    @Override
    public Endpoint getEndpoint(String key) {
        return null;
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * The local context entry of that key.
     */
    @Override
    public Object getEntry(String key) {
        return contextEntries == null ? null : contextEntries.get(key);
    }

    /**
     * A null value removes the property.
     */
    @Override
    public void setProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    @Override
    public Set getPropertyKeySet() {
        return properties.keySet();
    }

    @Override
    public SOAPEnvelope getEnvelope() {
        return envelope;
    }

    @Override
    public void setEnvelope(SOAPEnvelope envelope) {
        this.envelope = envelope;
    }

    @Override
    public EndpointReference getFaultTo() {
        return faultTo;
    }

    @Override
    public void setFaultTo(EndpointReference faultTo) {
        this.faultTo = faultTo;
    }

    @Override
    public EndpointReference getFrom() {
        return from;
    }

    @Override
    public void setFrom(EndpointReference from) {
        this.from = from;
    }

    @Override
    public String getMessageID() {
        return messageID;
    }

    @Override
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    @Override
    public RelatesTo getRelatesTo() {
        return relatesTo == null || relatesTo.length == 0 ? null : relatesTo[0];
    }

    @Override
    public void setRelatesTo(RelatesTo[] relatesTo) {
        this.relatesTo = relatesTo;
    }

    @Override
    public EndpointReference getReplyTo() {
        return replyTo;
    }

    @Override
    public void setReplyTo(EndpointReference replyTo) {
        this.replyTo = replyTo;
    }

    @Override
    public EndpointReference getTo() {
        return to;
    }

    @Override
    public void setTo(EndpointReference to) {
        this.to = to;
    }

    @Override
    public void setWSAAction(String wsaAction) {
        this.wsaAction = wsaAction;
    }

    @Override
    public String getWSAAction() {
        return wsaAction;
    }

    @Override
    public String getSoapAction() {
        return soapAction;
    }

    @Override
    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    @Override
    public void setWSAMessageID(String wsaMessageID) {
        this.wsaMessageID = wsaMessageID;
    }

    @Override
    public String getWSAMessageID() {
        return wsaMessageID;
    }

    @Override
    public boolean isDoingMTOM() {
        return doingMTOM;
    }

    @Override
    public boolean isDoingSWA() {
        return doingSWA;
    }

    @Override
    public void setDoingMTOM(boolean doingMTOM) {
        this.doingMTOM = doingMTOM;
    }

    @Override
    public void setDoingSWA(boolean doingSWA) {
        this.doingSWA = doingSWA;
    }

    @Override
    public boolean isDoingPOX() {
        return doingPOX;
    }

    @Override
    public void setDoingPOX(boolean doingPOX) {
        this.doingPOX = doingPOX;
    }

    @Override
    public boolean isDoingGET() {
        return doingGET;
    }

    @Override
    public void setDoingGET(boolean doingGET) {
        this.doingGET = doingGET;
    }

    /**
     * A REST message has no SOAP envelope, so it is never SOAP 1.1.
     */
    @Override
    public boolean isSOAP11() {
        return false;
    }

    @Override
    public void setResponse(boolean response) {
        this.response = response;
    }

    @Override
    public boolean isResponse() {
        return response;
    }

    @Override
    public void setFaultResponse(boolean faultResponse) {
        this.faultResponse = faultResponse;
    }

    @Override
    public boolean isFaultResponse() {
        return faultResponse;
    }

    @Override
    public int getTracingState() {
        return tracingState;
    }

    @Override
    public void setTracingState(int tracingState) {
        this.tracingState = tracingState;
    }

    @Override
    public Stack<FaultHandler> getFaultStack() {
        return faultStack;
    }

    @Override
    public void pushFaultHandler(FaultHandler faultHandler) {
        faultStack.push(faultHandler);
    }

    @Override
    public Log getServiceLog() {
        return SERVICE_LOG;
    }
}
