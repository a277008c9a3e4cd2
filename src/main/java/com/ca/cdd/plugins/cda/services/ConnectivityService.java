/*
 * Contract that checks connectivity from endpoint properties; it may raise URISyntaxException.
 */
package com.ca.cdd.plugins.cda.services;

import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.net.URISyntaxException;
import java.util.Map;

public interface ConnectivityService {

    ConnectivityResult testConnectivity(Map<String, String> endpointProperties ) throws URISyntaxException;

}
