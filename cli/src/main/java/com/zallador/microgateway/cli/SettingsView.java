package com.zallador.microgateway.cli;

import com.zallador.microgateway.auth.MicrogatewayPasswordManager;
import com.zallador.microgateway.cli.utils.HttpUtils;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.config.beans.IBeanProvider;

/**
 * Display settings of a running server - post admin APIs only publicly visible
 * settings values are delivered to the caller. Server request is based on one
 * port only.
 *
 */
public class SettingsView {

    /**
     * This makes one admin GET on the "settings" path. A failed request returns an assembled error
     * text in place of the payload, so callers always get something to print.
     */
    public String getSettings(Configuration configuration) {
        String adminURL = HttpUtils.getAdminCallURL(configuration, "settings");
        HttpRequests req = new HttpRequests(adminURL,
                configuration.getAdminUser(), configuration.getAdminPassword());
        ResponseResult resp = req.performGET();
        if (!resp.isSuccess())
            return resp.assembleErrorMessage();
        else
            return resp.getPayload();
    }

    /**
     * The "passman" bean must be a MicrogatewayPasswordManager, or the cast throws.
     */
    public String getPassmanInfo() {
        IBeanProvider bean = ConfigProvider.getInstance().getBeanProvider();
        MicrogatewayPasswordManager pwManager = (MicrogatewayPasswordManager) bean.getBean("passman");
        return pwManager.getInternalPasswordHandles();
    }
}
