package com.zallador.microgateway.options.yaml.model;

import com.zallador.microgateway.server.util.HttpClientUtils;
import com.zallador.microgateway.server.util.Strings;

/**
 * The ports section: listening ports and the TLS settings of the https port. An unset port stays
 * null, which Configuration reads as 0 (port not used).
 */
public class Ports {
    /**
     * Boxed so an absent port stays null; this class never turns it into 0.
     */
    private Integer http;
    private Integer https;
    /**
     * Never null: the setter maps null to "".
     */
    private String key_alias = "";
    /**
     * Defaults to HttpClientUtils.DEFAULT_MAX_CONNECTION_COUNT; an explicit null in YAML replaces
     * it with null, since the setter keeps it.
     */
    private Integer max_parallel_connections = HttpClientUtils.DEFAULT_MAX_CONNECTION_COUNT;
    private String include_cipher_suites;
    private String exclude_cipher_suites;
    /**
     * Both client-auth flags default to false, so by default a client certificate is neither
     * required nor requested.
     */
    private boolean need_client_auth = false;
    private boolean want_client_auth = false;
    private String crl_path;
    // -1 is Jetty's default: no limit on the certificate path length
    private int max_cert_path_length = -1;

    public Integer getHttp() {
        return http;
    }

    public void setHttp(Integer http) {
        this.http = http;
    }

    public Integer getHttps() {
        return https;
    }

    public void setHttps(Integer https) {
        this.https = https;
    }

    public String getKey_alias() {
        return key_alias;
    }

    public void setKey_alias(String key_alias) {
        // An explicit null also becomes "", which means no alias was given.
        this.key_alias = Strings.nonNull(key_alias);
    }

    public Integer getMax_parallel_connections() {
        return max_parallel_connections;
    }

    public void setMax_parallel_connections(Integer max_parallel_connections) {
        this.max_parallel_connections = max_parallel_connections;
    }

    public String getInclude_cipher_suites() {
        return include_cipher_suites;
    }

    public void setInclude_cipher_suites(String include_cipher_suites) {
        this.include_cipher_suites = include_cipher_suites;
    }

    public String getExclude_cipher_suites() {
        return exclude_cipher_suites;
    }

    public void setExclude_cipher_suites(String exclude_cipher_suites) {
        this.exclude_cipher_suites = exclude_cipher_suites;
    }

    public boolean getNeed_client_auth() {
        return need_client_auth;
    }

    public void setNeed_client_auth(boolean need_client_auth) {
        this.need_client_auth = need_client_auth;
    }

    public boolean getWant_client_auth() {
        return want_client_auth;
    }

    public void setWant_client_auth(boolean want_client_auth) {
        this.want_client_auth = want_client_auth;
    }

    public String getCrl_path() {
        return crl_path;
    }

    public void setCrl_path(String crl_path) {
        this.crl_path = crl_path;
    }

    public int getMax_cert_path_length() {
        return max_cert_path_length;
    }

    public void setMax_cert_path_length(int max_cert_path_length) {
        // Not range-checked here; -1 keeps the unlimited default.
        this.max_cert_path_length = max_cert_path_length;
    }
}
