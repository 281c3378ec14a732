/*
 * Builds admin action URLs aimed at localhost and adds a Basic authentication header to admin
 * connections, both taken from a Configuration's port and admin settings.
 */
package com.zallador.microgateway.cli.utils;

import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.util.Base64Encoding;

import java.net.HttpURLConnection;

public final class HttpUtils {

    private HttpUtils() {
    }

    public static void applyAuthentication(Configuration configuration, HttpURLConnection conn) {
        String adminUser = configuration.getAdminUser();
        String adminPassword = configuration.getAdminPassword();

        // No header is set when no admin user is configured, or when the helper returns fewer than
        // two entries.
        if (adminUser != null) {
            String[] authHeader = Base64Encoding.getBasicAuthenticationHeader(adminUser, adminPassword);
            if (authHeader.length >= 2) {
                conn.setRequestProperty(authHeader[0], authHeader[1]);
            }
        }
    }

    public static String getAdminCallURL(Configuration configuration, String adminAction) {
        String host = getHost();
        int port = configuration.getPrimaryPort();
        String scheme = configuration.getPrimaryPort() == configuration.getHttpsPort() ? "https" : "http";
        return scheme + "://" + host + ":" + port + configuration.getAdminPath() + "/" + adminAction;
    }

    public static String getHost() {
        return "localhost";
    }
}
