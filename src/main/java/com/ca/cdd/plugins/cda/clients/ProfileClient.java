/*
 * Looks up profiles by application, optionally narrowed by name and count, and derives an
 * application's environments from its profiles. Both methods GET the same profiles path.
 * getEnvironments then passes the parsed data through UtilsCommon.unarchivedData and keeps the
 * environment of each profile it returns.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.models.Environment;
import com.ca.cdd.plugins.cda.models.Profile;
import com.ca.cdd.plugins.cda.responses.ProfileResponse;
import com.ca.cdd.plugins.cda.utils.UtilsCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class ProfileClient extends BaseClient {
	
	private String applicationProfiles = "profiles";

	public ProfileClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public ProfileResponse getProfiles(Map<String, String> endpointProperties, String applicationName, String name, int max) {
		
		WebTarget client = createClient(endpointProperties, applicationProfiles);
		
		// Name filtering has no switch here: ' dev ' is sent as dev%, while a blank name is left
		// as it is.
		if (StringUtils.isNotBlank(name)) {
			name = name.trim() + "%";
		}
		
		// A max of zero or below omits max_results.
		if (max > 0) {
			client = client.queryParam("max_results", String.valueOf(max));
		}
		
		client = addQueryString(client, "application.name", applicationName);
		client = addQueryString(client, "name", name);

		Response response = get(client, null);

		return parseResponse(ProfileResponse.class, response);
	}

	/**
	 * Sends no max_results and no name filter. The profiles returned by unarchivedData are each
	 * mapped to their environment.
	 */
	public List<Environment> getEnvironments(Map<String, String> endpointProperties, String applicationName) {
		
		WebTarget client = createClient(endpointProperties, applicationProfiles);
		
		client = addQueryString(client, "application.name", applicationName);
		
		Response response = get(client, null);
		ProfileResponse parseResponse = parseResponse(ProfileResponse.class, response);
		
		List<Profile> profiles = UtilsCommon.unarchivedData(parseResponse.getData());
		// The result keeps the order of the profile list, and two profiles that share an
		// environment produce two entries.
		List<Environment> result = new ArrayList<>();
		
		for (Profile profile : profiles) {
			Environment environment = profile.getEnvironment();
			result.add(environment);
		}
		
		return result;

	}
	
}
