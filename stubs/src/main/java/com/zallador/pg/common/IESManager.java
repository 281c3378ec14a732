// Stand-in for the maker's analytics runtime: the sender of events to the search-index destination.
package com.zallador.pg.common;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.IConfigurationManager;
import com.zallador.pg.pgmen.events.es.ESEvent;

import java.util.Map;

public interface IESManager {

    void sendToES(ESEvent event, String indexName) throws Exception;

    /**
     * The destination URL for an event: {@code <protocol>://<host>:<port>/<index>/_doc} from the
     * Elasticsearch destination settings (protocol http by default); empty without a host.
     */
    default String getElasticsearchUrl(ESEvent event, String indexName) {
        Map<String, Object> settings = destinationSettings();
        if (settings.get("host") == null) {
            return "";
        }
        return settings.getOrDefault("protocol", "http") + "://" + settings.get("host") + ":" + settings.get("port") + "/"
                + indexName + "/_doc";
    }

    /**
     * The user to authenticate at the destination: "username" of the destination settings, if any.
     */
    default String getESUsername() {
        Object username = destinationSettings().get("username");
        return username == null ? null : username.toString();
    }

    /** The "elasticsearchDestinationConfig" settings of the "configManager" bean. */
    private static Map<String, Object> destinationSettings() {
        IConfigurationManager configManager = (IConfigurationManager) ConfigProvider.getInstance().getBeanProvider().getBean("configManager");
        return configManager.getConfiguration("elasticsearchDestinationConfig").getProperties();
    }
}
