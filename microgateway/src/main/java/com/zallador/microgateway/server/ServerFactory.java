package com.zallador.microgateway.server;

import com.zallador.microgateway.server.jetty.JettyHttpServer;

/** 
 * Returns a new instance of the IEmbeddedServer used, depending on the implementation.
 */
public final class ServerFactory {
    private ServerFactory() {
    }

    /**
     * Returns a new server.
     * @return The server.
     */
    public static IEmbeddedServer getServer()
    {
        // Every call builds a new server; callers own the instance and nothing is cached or
        // shared.
        return new JettyHttpServer();
    }
}
