/*
 * Fetches folders with a GET, optionally limited by max_results and filtered by name, and parses
 * the body into a FolderResponse.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.responses.FolderResponse;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class FolderClient extends BaseClient {
	
	private String folders = "folders";

	public FolderClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public FolderResponse getFolders(Map<String, String> endpointProperties, String name, int max, boolean useFilter) {
		WebTarget client = createClient(endpointProperties, folders);
		
		// With useFilter false the name is sent as given and is not trimmed; with it true, ' lib '
		// becomes lib%.
		if (StringUtils.isNotBlank(name) && useFilter) {
			name = name.trim() + "%";
		}
		
		// A max of zero or less adds no limit.
		if (max > 0) {
			client = client.queryParam("max_results", String.valueOf(max));
		}
		
		client = addQueryString(client, "name", name);
		
		Response response = get(client, null);

		return parseResponse(FolderResponse.class, response);
	}
	
}
