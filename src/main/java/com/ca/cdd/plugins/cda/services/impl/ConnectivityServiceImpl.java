/*
 * Tests a CDA endpoint by making an application request through ConnectivityClient on a
 * CdaRestEasy built from the cdaUrl property, and reports success only when the response status is
 * 200.
 */
package com.ca.cdd.plugins.cda.services.impl;

import com.ca.cdd.plugins.cda.clients.ConnectivityClient;
import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.services.ConnectivityService;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceImpl implements ConnectivityService {

	private static final Logger logger = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

	@Override
	public ConnectivityResult testConnectivity(Map<String, String> endpointProperties) {

			try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
				Response response = new ConnectivityClient(cdaRestEasy).getApplications(endpointProperties);
				// Any other status, such as 401 or 500, falls through to the failure result after
				// the client is closed; exceptions from the request are not caught here.
				if (response.getStatus() == 200) {
					logger.info("Connectivity tested successfully.");
					return new ConnectivityResult(true, "Success");
				}
			}
			return new ConnectivityResult(false, "Failed");
	}

}
