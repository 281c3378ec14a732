/*
 * Supplies the client certificate chain of the current request by reading the servlet request that
 * the gateway message context stores under the Axis2 servlet-request key.
 */
package com.zallador.microgateway.security;

import com.zallador.pg.application.ISSLTransport;
import com.zallador.pg.context.GatewayMessageContext;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis2.transport.http.HTTPConstants;

public class ISSSLTransport implements ISSLTransport {
	public X509Certificate[] getTransportCertificates(GatewayMessageContext msgCtx)
			throws Exception {
HttpServletRequest httpServletRequest;

		X509Certificate[] result = null;
		
		httpServletRequest = (HttpServletRequest)msgCtx.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		// Returns null when the context holds no servlet request or the container set no
		// certificate attribute, meaning no client certificate came with the TLS connection.
		if ( httpServletRequest != null)
		{
			// get the client certificate chain for IS
		    result = (X509Certificate[]) httpServletRequest.getAttribute("javax.servlet.request.X509Certificate");
		}
		return result;
	}
}
