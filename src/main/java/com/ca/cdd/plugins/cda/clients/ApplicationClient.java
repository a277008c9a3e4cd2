/*
 * Queries applications and their components over REST. Each method builds a target from the
 * endpoint properties and a path, adds optional query parameters, issues a GET and parses the body
 * into a response type. getApplicationsWithFilter only rewrites the name before delegating to
 * getApplications.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.responses.ApplicationComponentsResponse;
import com.ca.cdd.plugins.cda.responses.ApplicationResponse;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class ApplicationClient extends BaseClient {
	
	private String applications = "applications";
	/**
	 * The {applicationId} placeholder has to be resolved before the request is sent, which
	 * getApplicationComponents does with resolveTemplate.
	 */
	private String applicationComponents = "applications/{applicationId}/components";

	public ApplicationClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public ApplicationResponse getApplicationsWithFilter(Map<String, String> endpointProperties, String name, int max) {
		if (StringUtils.isNotBlank(name)) {
			// Trims the name and appends %, so an input of ' web ' is sent as name=web%; a blank
			// name is passed on unchanged.
			name = name.trim() + "%";
		}
		return getApplications(endpointProperties, name, max);
	}
	
	public ApplicationResponse getApplications(Map<String, String> endpointProperties, String name, int max) {
		WebTarget client = createClient(endpointProperties, applications);
		
		// A max of zero or less leaves max_results off the request.
		if (max > 0) {
			client = client.queryParam("max_results", String.valueOf(max));
		}
		
		client = addQueryString(client, "name", name);
		
		Response response = get(client, null);

		return parseResponse(ApplicationResponse.class, response);
	}
	
	public ApplicationComponentsResponse getApplicationComponents(Map<String, String> endpointProperties, long appId, String folder) {
		WebTarget client = createClient(endpointProperties, applicationComponents).resolveTemplate("applicationId", appId);
		
		if (StringUtils.isNotBlank(folder)) {
			logger.debug("Filtering CDA Components by input folder: [{}].", folder);
			client = addQueryString(client, "folder.name", folder);
		}
		
		Response response = get(client, null);

		return parseResponse(ApplicationComponentsResponse.class, response);
	}

}
