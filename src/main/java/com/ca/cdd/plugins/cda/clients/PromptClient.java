/*
 * Fetches prompts for an application, workflow and package by GET and parses the result into a
 * PromptResponse. Each of the three values is added as a query parameter only when it is
 * non-blank.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.responses.PromptResponse;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class PromptClient extends BaseClient {
	
	private String prompts = "prompts";

	public PromptClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public PromptResponse getPrompts(Map<String, String> endpointProperties, String applicationName, String workflowName, String packageName) {
		
		WebTarget client = createClient(endpointProperties, prompts);
		
		client = addParam(client, "application", applicationName);
		client = addParam(client, "workflow", workflowName);
		client = addParam(client, "package", packageName);
		
		Response response = get(client, null);

		return parseResponse(PromptResponse.class, response);
	}	
	
	/**
	 * Returns the target unchanged for a null, empty or whitespace-only value. Otherwise it
	 * returns a new target that carries key=value, which the caller must reassign.
	 */
	private WebTarget addParam(WebTarget client, String key, String value) {
		
		if (StringUtils.isNotBlank(value)) {
			client = client.queryParam(key, value);
		}
		return client;
	}
	
}
