/*
 * Reads, creates and updates packages. Reads go through one getPackages, which stacks application
 * and name filters on a GET. Create and update serialize the request model to a string with
 * ModelConvert and POST it. updatePackage never parses the response body and reports the outcome
 * only through a message chosen by status.
 */
package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.requests.CreatePackageRequest;
import com.ca.cdd.plugins.cda.requests.UpdatePackageRequest;
import com.ca.cdd.plugins.cda.responses.CreatePackageResponse;
import com.ca.cdd.plugins.cda.responses.PackageResponse;
import com.ca.cdd.plugins.cda.utils.ModelConvert;

import java.util.Map;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class PackageClient extends BaseClient {
	
	private String packages = "packages";
	/**
	 * The {packageId} placeholder is filled by resolveTemplate in updatePackage.
	 */
	private String updatePackage = "packages/{packageId}";

	public PackageClient(CdaRestEasy cdaRestEasy) {
		super(cdaRestEasy);
	}

	public PackageResponse getPackages(Map<String, String> endpointProperties, String applicationName,
			String name, int max, boolean useFilter) {
		
		WebTarget client = createClient(endpointProperties, packages);
		
		// The name is trimmed and suffixed only when useFilter is set, so ' app ' becomes app%.
		if (StringUtils.isNotBlank(name) && useFilter) {
			name = name.trim() + "%";
		}
		
		if (max > 0) {
			client = client.queryParam("max_results", String.valueOf(max));
		}
		
		client = addQueryString(client, "application.name", applicationName);
		client = addQueryString(client, "name", name);

		Response response = get(client, null);

		return parseResponse(PackageResponse.class, response);
	}
	
	public PackageResponse getPackages(Map<String, String> endpointProperties, String applicationName, int max) {
		
		// Passes a null name and useFilter false, so only the application filter and the limit
		// shape the query.
		return getPackages(endpointProperties, applicationName, null, max, false);
	}

	public CreatePackageResponse createPackage(Map<String, String> endpointProperties, CreatePackageRequest createPackageRequest) {
		
		WebTarget client = createClient(endpointProperties, packages);
		
		Response response = post(client, ModelConvert.writeString(createPackageRequest));

		return parseResponse(CreatePackageResponse.class, response);
	}	
	
	public String updatePackage(Map<String, String> endpointProperties, long packageId, String componentName, UpdatePackageRequest updatePackageRequest) {
		
		WebTarget client = createClient(endpointProperties, updatePackage).resolveTemplate("packageId", packageId);
		
		Response response = post(client, ModelConvert.writeString(updatePackageRequest));
		
		// The message stays empty for every status except 400, and statuses other than 200 and 400
		// log nothing.
		String changeMsg = "";
		if (400 == response.getStatus()) {
			// componentName appears only in this text and in the log lines and is not sent with
			// the request; the message carries <br> tags around it.
			changeMsg = String.format("<br>Cannot update Build Number - The dynamic property \"last_successful_change\" for the component [%s] was not defined.<br>", componentName);
			logger.info(changeMsg);
		} else if (200 == response.getStatus()) {
			logger.info("Overridden last_successful_change at package level for Component[{}].", componentName);
		}
		
		return changeMsg;
	}
	
}
