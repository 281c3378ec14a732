/*
 * Fetches the gateway's "assets" admin resource and turns the JSON reply into a readable listing
 * of APIs, endpoints, policies and applications. getDetails sends the GET request with the admin
 * credentials and returns the assembled error message on failure. In verbose mode it returns the
 * raw payload. Otherwise it returns the formatted summary, and falls back to the raw payload when
 * parsing fails. Both paths strip backslashes before returning.
 */
package com.zallador.microgateway.cli;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.cli.utils.HttpUtils;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.server.http.requests.HttpRequests;
import com.zallador.microgateway.server.http.requests.ResponseResult;

import java.io.IOException;

public class DetailsView {
  private static final String INDENT1 = "  ";
  private static final String INDENT2 = INDENT1 + INDENT1;
  /**
   * Each level doubles the previous one: 2, 4, then 8 spaces.
   */
  private static final String INDENT3 = INDENT2 + INDENT2;
  
  public String getDetails(final Configuration configuration) {
    final String adminURL = HttpUtils.getAdminCallURL(configuration, "assets");
    
    final HttpRequests req = new HttpRequests(adminURL, configuration.getAdminUser(), configuration.getAdminPassword());
    
    final ResponseResult resp = req.performGET();
    
    if (!resp.isSuccess()) {
      return resp.assembleErrorMessage();
    }
    
    // Null signals "use the raw payload", both when verbose skips formatting and when
    // getFormattedPayload cannot parse the JSON.
    String displayContent = configuration.isVerbose() ? null : getFormattedPayload(resp.getPayload());
    if (displayContent == null) {
      displayContent = resp.getPayload();
    }
    return normalizePayload(displayContent);
  }

  private String getFormattedPayload(final String jsonInString) {
    final StringBuilder sb = new StringBuilder();
    final ObjectMapper mapper = new ObjectMapper(); 

    try {
      mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      final DetailsPayload detailsPayload = mapper.readValue(jsonInString, DetailsPayload.class);
      // Output starts with a count line and a blank line, followed by one indented block per API.
      sb.append("Number of APIs: " + detailsPayload.getApis().length + "\n\n"); //$NON-NLS-1$
      
      for (final DetailsPayload.API api : detailsPayload.getApis()) {
        sb.append(INDENT1 + api.getApiName() + " (" + api.getApiVersion() + ")\n"); //$NON-NLS-1$
        
        sb.append(INDENT2 + "Endpoint:\n" + getEndpoints(api));
        sb.append(INDENT2 + "Policies:\n");
        for (final DetailsPayload.POLICYACTION pa : api.getPolicyActions()) {
          sb.append(INDENT3 + pa.getName() + getPolicyAppender(pa) + "\n"); //$NON-NLS-1$
        }
        sb.append("\n"); //$NON-NLS-1$
      }
      
      // applications (optional)
      final DetailsPayload.APPLICATION[] apps = detailsPayload.getApplications();
      // The applications section appears only when at least one application is present.
      if (apps.length > 0) {
        sb.append("Number of Applications: " + apps.length + "\n\n"); //$NON-NLS-1$
        
        for (final DetailsPayload.APPLICATION app : apps) {
          sb.append(INDENT1 + app.getName() + "\n"); //$NON-NLS-1$
        }
      }
    } catch (IOException e) {
      // Jackson parse errors are subclasses of IOException, so malformed JSON ends up here and
      // gives null.
      return null;
    }
    return sb.toString();
  }

  private String getPolicyAppender(final DetailsPayload.POLICYACTION pa) {
    // The global flag is compared as the exact string "true", so a value such as "TRUE" leaves the
    // policy unmarked.
    if (Boolean.TRUE.toString().equals(pa.getGlobal())) {
      return "   (global)"; //$NON-NLS-1$
    }
    return "";
  }

  private String getEndpoints(final DetailsPayload.API api) {
    final StringBuilder sb = new StringBuilder();
    
    String ep = api.getHttpEndpoint();
    // Empty endpoints are skipped, so an API with neither endpoint shows an empty "Endpoint:"
    // heading.
    if (!ep.isEmpty()) {
      sb.append(INDENT3 + ep + "\n");
    }
    ep = api.getHttpsEndpoint();
    if (!ep.isEmpty()) {
      sb.append(INDENT3 + ep + "\n");
    }
    
    return sb.toString();
  }

  /**
   * The regex literal "\\\\" matches one backslash, so an escaped payload such as a\/b becomes
   * a/b.
   */
  private String normalizePayload(final String s) {
    // strip all backslashes
    return s.replaceAll("\\\\", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
