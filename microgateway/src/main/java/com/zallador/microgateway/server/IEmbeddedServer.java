/*
 * Contract for the embedded HTTP server: start it with a servlet class, an admin context and a
 * configuration, stop it, and read its statistics.
 */
package com.zallador.microgateway.server;

import com.zallador.microgateway.admin.AdminContext;
import com.zallador.microgateway.options.IConfiguration;

import javax.servlet.http.HttpServlet;

public interface IEmbeddedServer {
    void start(Class<? extends HttpServlet> servletClass, AdminContext adminContext, IConfiguration config) throws Exception;
    void stop() throws Exception;
    ServerStatistics getServerStatistics();
}
