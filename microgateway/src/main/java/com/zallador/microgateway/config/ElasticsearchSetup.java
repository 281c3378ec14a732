/*
 * Builds and initializes analytics event formatters and senders for three outputs: Elasticsearch,
 * custom destinations, and the base gateway event path. init sets up all formatters before any
 * sender. No object is kept in a field, so each has effect only through its own init method.
 */
package com.zallador.microgateway.config;

import com.zallador.pg.pgmen.events.custom.CustomDestinationErrorFormatter;
import com.zallador.pg.pgmen.events.custom.CustomDestinationMonitorFormatter;
import com.zallador.pg.pgmen.events.custom.CustomDestinationPVFormatter;
import com.zallador.pg.pgmen.events.custom.CustomDestinationSender;
import com.zallador.pg.pgmen.events.custom.CustomDestinationTransactionFormatter;
import com.zallador.pg.pgmen.events.es.ESErrorFormatter;
import com.zallador.pg.pgmen.events.es.ESMonitorFormatter;
import com.zallador.pg.pgmen.events.es.ESPVFormatter;
import com.zallador.pg.pgmen.events.es.ESSender;
import com.zallador.pg.pgmen.events.es.ESTransactionFormatter;
import com.zallador.pg.pgmen.events.gateway.BaseGatewayEventSender;
import com.zallador.pg.pgmen.events.gateway.ErrorEventFormatter;
import com.zallador.pg.pgmen.events.gateway.MonitorEventFormatter;
import com.zallador.pg.pgmen.events.gateway.PolicyViolationEventFormatter;
import com.zallador.pg.pgmen.events.gateway.TransactionEventFormatter;

public class ElasticsearchSetup {
    /**
     * Index name given to the Elasticsearch sender; the four type names below are assigned to
     * formatters.
     */
    private static final String DEFAULT_ES_ANALYTICS_INDEX = "gateway_default_analytics";
    private static final String TRANSACTIONAL_EVENTS_TYPE = "transactionalEvents";
    private static final String ERROR_EVENTS_TYPE = "errorEvents";
    private static final String POLICY_VIOLATION_EVENTS_TYPE = "policyViolationEvents";
    private static final String MONITOR_EVENTS_TYPE = "monitorEvents";

    public void init() throws Exception {
        initEventFormatters();
        initEventSenders();
    }


    /**
     * Each Elasticsearch and custom-destination formatter gets one of the four type names before
     * init. The four gateway formatters are initialized without one. An exception from any init
     * stops the remaining formatters and skips the senders.
     */
    private void initEventFormatters() throws Exception {
        ESTransactionFormatter esTransactionFormatter = new ESTransactionFormatter();
        esTransactionFormatter.setTypeName(TRANSACTIONAL_EVENTS_TYPE);
        esTransactionFormatter.init();

        ESErrorFormatter esErrorFormatter = new ESErrorFormatter();
        esErrorFormatter.setTypeName(ERROR_EVENTS_TYPE);
        esErrorFormatter.init();

        ESPVFormatter espvFormatter = new ESPVFormatter();
        espvFormatter.setTypeName(POLICY_VIOLATION_EVENTS_TYPE);
        espvFormatter.init();

        ESMonitorFormatter esMonitorFormatter = new ESMonitorFormatter();
        esMonitorFormatter.setTypeName(MONITOR_EVENTS_TYPE);
        esMonitorFormatter.init();

        CustomDestinationTransactionFormatter customTransactionFormatter = new CustomDestinationTransactionFormatter();
        customTransactionFormatter.setTypeName(TRANSACTIONAL_EVENTS_TYPE);
        customTransactionFormatter.init();

        CustomDestinationErrorFormatter customErrorFormatter = new CustomDestinationErrorFormatter();
        customErrorFormatter.setTypeName(ERROR_EVENTS_TYPE);
        customErrorFormatter.init();

        CustomDestinationPVFormatter custompvFormatter = new CustomDestinationPVFormatter();
        custompvFormatter.setTypeName(POLICY_VIOLATION_EVENTS_TYPE);
        custompvFormatter.init();

        CustomDestinationMonitorFormatter customMonitorFormatter = new CustomDestinationMonitorFormatter();
        customMonitorFormatter.setTypeName(MONITOR_EVENTS_TYPE);
        customMonitorFormatter.init();

        new TransactionEventFormatter().init();
        new ErrorEventFormatter().init();
        new PolicyViolationEventFormatter().init();
        new MonitorEventFormatter().init();
    }


    /**
     * Only the Elasticsearch sender receives an index name; the custom-destination and base
     * gateway senders are initialized with defaults.
     */
    private void initEventSenders() {
        ESSender esSender = new ESSender();
        esSender.setIndexName(DEFAULT_ES_ANALYTICS_INDEX);
        esSender.init();
        CustomDestinationSender customDestinationSender = new CustomDestinationSender();
        customDestinationSender.init();
        new BaseGatewayEventSender().init();
    }
}
