// Stand-in for the maker's application identification: reads the client certificates of a TLS request.
package com.zallador.pg.application;

import com.zallador.pg.context.GatewayMessageContext;

import java.security.cert.X509Certificate;

public interface ISSLTransport {

    X509Certificate[] getTransportCertificates(GatewayMessageContext context) throws Exception;
}
