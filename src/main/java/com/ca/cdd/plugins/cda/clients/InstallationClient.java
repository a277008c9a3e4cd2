/*
 * Lists the installations made by one execution. It sends a GET on "installations" filtered by the
 * query parameter execution.id, then parses the body into an InstallationResponse that keeps the
 * HTTP status, so hasError can be checked before the data is read.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.responses.InstallationResponse;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class InstallationClient extends BaseClient {

	private String installations = "installations";

	public InstallationClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	/**
	 * The installations of one execution.
	 */
	public InstallationResponse getInstallations(Map<String, String> endpointProperties, long executionId) {

		WebTarget client = createClient(endpointProperties, installations).queryParam("execution.id", executionId);

		Response response = get(client, null);

		return parseResponse(InstallationResponse.class, response);
	}

}
