// Stand-in for the maker's routing runtime: the Synapse factory of the send (routing) mediator.
package com.zallador.pg.config;

import com.zallador.pg.config.beans.IBeanProvider;
import com.zallador.pg.config.endpoints.PGEndpointFactory;
import com.zallador.pg.config.endpoints.address.BaseEndpoint;
import com.zallador.pg.http.PGHttpEndpoint;

import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.synapse.Mediator;
import org.apache.synapse.MessageContext;
import org.apache.synapse.SynapseException;
import org.apache.synapse.config.xml.MediatorFactory;
import org.apache.synapse.config.xml.XMLConfigConstants;
import org.apache.synapse.mediators.AbstractMediator;

/**
 * Builds the mediator of {@code <send><endpoint>...</endpoint></send>}: it sends the request to
 * that endpoint through the bean "pgHttpEndpointHandler".
 */
public class PGSendMediatorFactory implements MediatorFactory {

    private static final QName SEND = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, "send");
    private static final QName ENDPOINT = new QName(XMLConfigConstants.SYNAPSE_NAMESPACE, "endpoint");

    private PGEndpointFactory pgEndpointFactory;

    public void setPgEndpointFactory(PGEndpointFactory pgEndpointFactory) {
        this.pgEndpointFactory = pgEndpointFactory;
    }

    @Override
    public Mediator createMediator(OMElement elem, Properties properties) {
        OMElement endpointElement = elem.getFirstChildWithName(ENDPOINT);
        BaseEndpoint endpoint = endpointElement == null || pgEndpointFactory == null ? null
                : pgEndpointFactory.createEndpoint(endpointElement);
        if (endpoint == null) {
            throw new SynapseException("send without a usable endpoint: " + elem);
        }
        return new SendMediator(endpoint);
    }

    @Override
    public QName getTagQName() {
        return SEND;
    }

    private static final class SendMediator extends AbstractMediator {

        private final BaseEndpoint endpoint;

        SendMediator(BaseEndpoint endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public boolean mediate(MessageContext context) {
            IBeanProvider beans = ConfigProvider.getInstance().getBeanProvider();
            PGHttpEndpoint handler = (PGHttpEndpoint) beans.getBean("pgHttpEndpointHandler");
            return handler.send(context, endpoint);
        }
    }
}
