/*
 * Searches workflows and starts executions on the server. getWorkflows builds a GET on "workflows"
 * from optional filters. execute turns an ExecuteWorkflowRequest into JSON and POSTs it to
 * "executions". Both parse the answer into a response that carries the HTTP status.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.requests.ExecuteWorkflowRequest;
import com.ca.cdd.plugins.cda.responses.ExecutionResponse;
import com.ca.cdd.plugins.cda.responses.WorkflowResponse;
import com.ca.cdd.plugins.cda.utils.ModelConvert;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class WorkflowClient extends BaseClient {

	private String workflows = "workflows";
	private String executions = "executions";

	public WorkflowClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	/**
	 * A non-blank name becomes a trimmed prefix pattern; a blank application name adds no
	 * application.name filter.
	 */
	public WorkflowResponse getWorkflows(Map<String, String> endpointProperties, String applicationName, String name, int max) {

		WebTarget client = createClient(endpointProperties, workflows);

		if (StringUtils.isNotBlank(name)) {
			// A name such as " Deploy " becomes "Deploy%". A blank name is left as it is, and
			// addQueryString then sends no name parameter at all.
			name = name.trim() + "%";
		}

		// Zero or a negative max sends no max_results, so the number of results is left to the
		// server.
		if (max > 0) {
			client = client.queryParam("max_results", String.valueOf(max));
		}

		client = addQueryString(client, "application.name", applicationName);
		client = addQueryString(client, "name", name);

		Response response = get(client, null);

		return parseResponse(WorkflowResponse.class, response);
	}

	/**
	 * Starts an execution of the request's workflow.
	 */
	public ExecutionResponse execute(Map<String, String> endpointProperties, ExecuteWorkflowRequest executeWorkflowRequest) {

		WebTarget client = createClient(endpointProperties, executions);

		Response response = post(client, ModelConvert.writeString(executeWorkflowRequest));

		return parseResponse(ExecutionResponse.class, response);
	}

}
