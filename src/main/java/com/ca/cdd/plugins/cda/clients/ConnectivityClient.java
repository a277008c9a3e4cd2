/*
 * Issues one GET for applications with max_results resolved to 1, and hands back the raw Response
 * so the caller does the status check and reads the body.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class ConnectivityClient extends BaseClient {
	
	private String applications = "applications?max_results={max_results}";

	public ConnectivityClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public Response getApplications(Map<String, String> endpointProperties) {
		WebTarget client = createClient(endpointProperties, applications).resolveTemplate("max_results", 1);
		
		return get(client, null);
	}

}
