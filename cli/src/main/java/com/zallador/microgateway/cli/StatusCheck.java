package com.zallador.microgateway.cli;

import com.zallador.microgateway.cli.utils.HttpUtils;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;

/**
 * Check if for a given port a server is running. If a server is running then
 * the status of that server is immediately visible on returned information, no
 * status path on APIs is affected.
 *
 */
public class StatusCheck {

    /**
     * The unknown port is first tried as HTTP with a fresh Configuration, and only when that fails
     * as HTTPS. Default admin credentials are used.
     */
    public boolean checkAlive(int port) {
        Configuration confHttp = new Configuration();
        confHttp.setHttpPort(port);
        if (check(confHttp))
            return true;

        // not http, is https?
        Configuration confHttps = new Configuration();
        confHttps.setHttpsPort(port);
        return check(confHttps);
    }

    private boolean check(Configuration configuration) {
        String adminURL = HttpUtils.getAdminCallURL(configuration, "status");
        HttpRequests httpReq = new HttpRequests(adminURL,
                configuration.getAdminUser(), configuration.getAdminPassword());
        ResponseResult resp = httpReq.performGET();
        // This needs a "running" status; a bare reply is not enough, unlike in PingServer.
        return resp.isRunning();
    }

}
