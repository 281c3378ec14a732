// Stand-in for the maker's analytics runtime: sender of analytics events to the search-index destination.
package com.zallador.pg.pgmen.events.es;

import com.zallador.pg.common.IESManager;
import com.zallador.pg.config.ConfigProvider;

/**
 * Sends events through the project's "esManager" bean to the index it is set up with; the sender
 * set up last is the one events go to.
 */
public class ESSender {

    private static volatile ESSender active;

    private String indexName;

    public ESSender() {
    }

    /** The index the events are written to. */
    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /** Completes the set-up: events go to this sender from now on. */
    public void init() {
        active = this;
    }

    /** Sends the event to the index of the sender set up; nothing is sent before a set-up. */
    public static void send(ESEvent event) throws Exception {
        ESSender sender = active;
        if (sender != null) {
            ((IESManager) ConfigProvider.getInstance().getBeanProvider().getBean("esManager")).sendToES(event, sender.indexName);
        }
    }
}
