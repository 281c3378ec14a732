/*
 * Servlet for the metrics endpoint: GET writes Prometheus-format text built by MetricsLayout and
 * then resets the period counters, so each scrape covers requests since the previous scrape or
 * DELETE. DELETE only resets and returns no content.
 */
package com.zallador.microgateway.server.metrics;

import com.zallador.microgateway.admin.MetricsLayout;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MicrogatewayMetricsHandler extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	String content = new MetricsLayout().getMetricsForPrometheus();
    	resp.getWriter().print(content);
    	resp.setStatus(HttpServletResponse.SC_OK);
    	MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
    	// Resetting after rendering keeps the current period's values in the returned text.
    	mgr.reset();
    }
    
    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	MicrogatewayMetricsManager mgr = MicrogatewayMetricsFactory.getInstance();
    	mgr.reset();
    	resp.setStatus(HttpServletResponse.SC_OK);
    }
}
