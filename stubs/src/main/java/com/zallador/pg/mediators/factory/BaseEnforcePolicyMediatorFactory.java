// Stand-in for the maker's mediation library: the XML factory for the identify-and-access mediator.
package com.zallador.pg.mediators.factory;

import com.zallador.apigateway.api.model.application.Application;
import com.zallador.apigateway.api.model.application.Application.AccessTokens;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.rest.RestMessageContext;
import com.zallador.pg.security.IAuthenticationManager;
import com.zallador.pg.utils.RuntimeHttpUtils;
import com.zallador.pg.utils.UsernamePassword;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.axiom.om.OMElement;
import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * Registered with the mediator provider for the &lt;enforcePolicy&gt; element, whose
 * &lt;identificationType&gt; children name how the consumer is identified.
 */
public class BaseEnforcePolicyMediatorFactory extends PassThroughMediatorFactory {

    /** The request header that carries an application's API key. */
    private static final String API_KEY_HEADER = "x-Gateway-APIKey";

    public BaseEnforcePolicyMediatorFactory() {
        super("enforcePolicy");
    }

    @Override
    public Mediator createMediator(OMElement elem, Properties properties) {
        List<String> types = new ArrayList<>();
        Iterator<?> children = elem.getChildrenWithLocalName("identificationType");
        while (children.hasNext()) {
            types.add(((OMElement) children.next()).getText().trim());
        }
        return new EnforcePolicyMediator(types);
    }

    /**
     * Passes a call that one of its identification types identifies: httpBasicAuth through the
     * "authenticationManager" bean (the user becomes "is.currentUser"), apiKey through the keys of
     * the applications that the "applicationManager" bean has registered for the API, as it holds
     * them now (the application becomes "gateway.identifiedApplication"). Else the call is
     * refused with 401, with WWW-Authenticate for httpBasicAuth. The other types are not rebuilt:
     * an action that names only those lets every call pass.
     */
    private static final class EnforcePolicyMediator extends AbstractMediator {

        private final List<String> types;

        EnforcePolicyMediator(List<String> types) {
            this.types = types;
        }

        @Override
        public boolean mediate(MessageContext synCtx) {
            boolean basic = types.contains("httpBasicAuth");
            boolean apiKey = types.contains("apiKey");
            if (!basic && !apiKey || basic && isUserAuthenticated(synCtx) || apiKey && isApplicationIdentified(synCtx)) {
                return true;
            }
            if (basic) {
                RuntimeHttpUtils.getResponseHeaders(synCtx).put("WWW-Authenticate",
                        String.valueOf(synCtx.getProperty("www.authenticate.realm")));
            }
            throw PolicyRefusal.refuse(synCtx, 401, "0205.0001", types);
        }

        private static boolean isUserAuthenticated(MessageContext synCtx) {
            UsernamePassword credentials = RuntimeHttpUtils.getUserAndPassword(RuntimeHttpUtils.getAuthorizationHeader(synCtx));
            if (credentials == null) {
                return false;
            }
            IAuthenticationManager manager = (IAuthenticationManager) getBean("authenticationManager");
            if (!manager.isUserAuthenticated(synCtx, credentials.getUserName(), credentials.getPassword().toCharArray(),
                    credentials.getDomainName())) {
                return false;
            }
            synCtx.setProperty("is.currentUser", credentials.getUserName());
            return true;
        }

        private static boolean isApplicationIdentified(MessageContext synCtx) {
            String key = RuntimeHttpUtils.getHeaderValue(RuntimeHttpUtils.getRequestHeaders(synCtx), API_KEY_HEADER, null);
            if (key == null || !(synCtx instanceof RestMessageContext)) {
                return false;
            }
            IApplicationManager applications = (IApplicationManager) getBean("applicationManager");
            for (Application registered : applications.getRegisteredApplications(((RestMessageContext) synCtx).getService().getApiId())) {
                Application application = applications.getApplication(registered.getApplicationID());
                AccessTokens tokens = application == null ? null : application.getAccessTokens();
                if (tokens != null && tokens.getApiAccessKey() != null && tokens.getApiAccessKey().getApiAccessKey() != null
                        && key.equals(tokens.getApiAccessKey().getApiAccessKey().getCachedSecret())) {
                    synCtx.setProperty("gateway.identifiedApplication", application);
                    return true;
                }
            }
            return false;
        }

        private static Object getBean(String name) {
            return ConfigProvider.getInstance().getBeanProvider().getBean(name);
        }
    }
}
