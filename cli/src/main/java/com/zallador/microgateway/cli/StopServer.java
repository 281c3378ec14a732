package com.zallador.microgateway.cli;

import com.zallador.microgateway.cli.utils.HttpUtils;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;
import com.zallador.microgateway.server.util.FileUtil;

import java.net.HttpURLConnection;

public class StopServer {

    /**
     * Sends a shutdown POST to the local admin endpoint using the configured admin credentials.
     */
    public String stop(Configuration configuration) {
        String adminURL = HttpUtils.getAdminCallURL(configuration, "shutdown");
        HttpRequests request = new HttpRequests(adminURL, configuration.getAdminUser(), configuration.getAdminPassword());

        // skip arguments
        ResponseResult response = request.performPOST(null);
        // A failed call alone does not stop the server; only a 401 or an SSL handshake failure
        // falls through to deleting the alive file.
        if (!response.isSuccess()) {
            // if we fail with the following conditions, we delete the alive file and try to shutdown the server
            boolean forceShutdown = false;

            // 401 (unauthorized) - compared to the alive file settings, the current settings are not valid
            // as they have changed in the meantime (or were deleted)
            if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                forceShutdown = true;
            } else if (response.isSslHandshakeException()) {
                // SslHandshakeException - for https calls we need to certificates validated for the call to succeed
                // this applies to localhost, as we do not have a valid certificate
                forceShutdown = true;
            }

            // Any other failure is reported to the caller and the alive file is left untouched.
            if (!forceShutdown) {
                return response.assembleErrorMessage();
            } else {
                // delete the alive file to signal shutdown
                FileUtil.delete(configuration.getAliveFilename());
            }
        }
        // This message is returned both after a successful POST and after a forced shutdown via
        // the alive file.
        return "Server shutdown initiated";
    }
}
