package com.zallador.microgateway.cli;

import com.zallador.microgateway.cli.utils.HttpUtils;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;

/**
 * Ping a real running server by doing an http request on status URL. If server
 * is able to deliver its current status then it is up and running.
 *
 */
public class PingServer {

    /**
     * The call succeeds if the status URL answers on either protocol; only a "not active" response
     * counts as down. Any other response, even an error, counts as up.
     */
    public boolean ping(Configuration configuration) {
        // no matter if https/http - at least one must deliver the status result
        // if server not active then port ref(s) must be taken to create the URL
        String adminURL = HttpUtils.getAdminCallURL(configuration, "status");

        HttpRequests req = new HttpRequests(adminURL,
                configuration.getAdminUser(), configuration.getAdminPassword());
        ResponseResult resp = req.performGET();

        return !resp.isNotActive();
    }
}
