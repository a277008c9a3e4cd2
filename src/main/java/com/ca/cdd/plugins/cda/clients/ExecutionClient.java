/*
 * Fetches one workflow execution by its id: the id fills the {executionId} slot of
 * "executions/{executionId}", the GET goes out with no extra headers, and the JSON body is parsed
 * into an ExecutionResponse that also keeps the HTTP status.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.responses.ExecutionResponse;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class ExecutionClient extends BaseClient {

	private String execution = "executions/{executionId}";

	public ExecutionClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public ExecutionResponse getExecution(Map<String, String> endpointProperties, long executionId) {

		WebTarget client = createClient(endpointProperties, execution).resolveTemplate("executionId", executionId);

		Response response = get(client, null);

		return parseResponse(ExecutionResponse.class, response);
	}

}
