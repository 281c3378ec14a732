/*
 * Holds the servlet class that serves admin requests and the five admin action names, and tells
 * which action a request path names. The action is chosen by the last '/'-separated segment of the
 * path only.
 */
package com.zallador.microgateway.admin;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServlet;

public class AdminContext {
    private Class<? extends HttpServlet> adminHandler;
    /**
     * Filled by the constructor in the same order as the constants below; the getter hands out
     * this list itself.
     */
    private Collection<String> adminActions = new ArrayList<String>();

    public static final String ADMIN_PATH_STATUS = "status";
    public static final String ADMIN_PATH_SHUTDOWN = "shutdown";
    public static final String ADMIN_PATH_ASSETS = "assets";
    public static final String ADMIN_PATH_SETTINGS = "settings";
    public static final String ADMIN_PATH_METRICS = "metrics";

    public AdminContext() {
        this.adminHandler = MicrogatewayAdminHandler.class;
        adminActions.add(ADMIN_PATH_STATUS);
        adminActions.add(ADMIN_PATH_SHUTDOWN);
        adminActions.add(ADMIN_PATH_ASSETS);
        adminActions.add(ADMIN_PATH_SETTINGS);
        adminActions.add(ADMIN_PATH_METRICS);
    }

    public Class<? extends HttpServlet> getAdminHandler() {
        return adminHandler;
    }

    public Collection<String> getAdminActions() {
        return adminActions;
    }

    /**
     * String.split drops trailing empty segments, so "/admin/status/" gives ["", "admin",
     * "status"] and matches, while "/" gives an empty array, which the length check turns into
     * false.
     */
    public boolean isStatus(String requestPath) {
        String[] parts = requestPath.split("/");
        return parts.length > 0 && ADMIN_PATH_STATUS.equals(parts[parts.length - 1]);
    }

    public boolean isShutdown(String requestPath) {
        String[] parts = requestPath.split("/");
        return parts.length > 0 && ADMIN_PATH_SHUTDOWN.equals(parts[parts.length - 1]);
    }

    public boolean isAssets(String requestPath) {
        String[] parts = requestPath.split("/");
        return parts.length > 0 && ADMIN_PATH_ASSETS.equals(parts[parts.length - 1]);
    }

    public boolean isSettings(String requestPath) {
        String[] parts = requestPath.split("/");
        return parts.length > 0 && ADMIN_PATH_SETTINGS.equals(parts[parts.length - 1]);
    }

    /**
     * Every is* method matches the whole last segment, so "/admin/metricsX" and "/metrics/x" both
     * give false.
     */
    public boolean isMetrics(String requestPath) {
        String[] parts = requestPath.split("/");
        return parts.length > 0 && ADMIN_PATH_METRICS.equals(parts[parts.length - 1]);
    }
}
