package com.zallador.microgateway.options.yaml.model;

import com.zallador.microgateway.server.util.Environment;

/**
 * The applications_sync section: whether and how often applications are taken over from API
 * Gateway. Intervals are in seconds.
 */
public class Applications_sync {
    /**
     * Off unless set, including when the whole section is absent.
     */
    private boolean enabled = false;
    private String applications_to_sync;
    /**
     * Both intervals default from Environment; a YAML value replaces the default, and an explicit
     * null leaves the field null.
     */
    private Integer polling_interval_secs = Environment.MICROGATEWAY_DEFAULT_AS_POLLING_INTERVAL;
    private Integer connection_timeout_secs = Environment.MICROGATEWAY_DEFAULT_AS_CONNECTION_TIMEOUT;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getApplications_to_sync() {
        return applications_to_sync;
    }

    public void setApplications_to_sync(String applications_to_sync) {
        this.applications_to_sync = applications_to_sync;
    }

    public Integer getPolling_interval_secs() {
        return polling_interval_secs;
    }

    public void setPolling_interval_secs(Integer polling_interval_secs) {
        this.polling_interval_secs = polling_interval_secs;
    }

    public Integer getConnection_timeout_secs() {
        return connection_timeout_secs;
    }

    public void setConnection_timeout_secs(Integer connection_timeout_secs) {
        this.connection_timeout_secs = connection_timeout_secs;
    }
}
