/*
 * Exposes a POST endpoint that checks whether the configured server can be reached with the given
 * endpoint properties. Exceptions raised inside the try block, validation failures included, are
 * not thrown on to the caller. They are turned into a failed ConnectivityResult that carries the
 * exception message.
 */
package com.ca.cdd.plugins.cda.controllers;

import com.ca.cdd.plugins.cda.services.ConnectivityService;
import com.ca.cdd.plugins.cda.services.impl.ConnectivityServiceImpl;
import com.ca.cdd.plugins.cda.utils.UtilsValidator;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("connectivity-tests")
public class ConnectivityController {

    private static final Logger logger = LoggerFactory.getLogger(ConnectivityController.class);

    /**
     * One static service instance is shared by all requests to this controller.
     */
    private static final ConnectivityService connectivityService = new ConnectivityServiceImpl();

    @POST
    @Path("connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connectivityTest(ConnectivityInput connectivityInput) {

        logger.info("Connectivity test starts.");
        // This line sits outside the try block, so an exception raised here is not turned into a
        // failed result.
        final Map<String, String> endpointProperties = connectivityInput.getEndPointProperties();

        try {

            logger.debug("Validating inputs in ConnectivityController.");
            // The password is not logged; a fixed mask is printed in its place.
            logger.debug("CDA Url: [{}]. Username: [{}]. Password: [********]",
                    connectivityInput.getEndPointProperties().get("cdaUrl"),
                    connectivityInput.getEndPointProperties().get("username"));

            UtilsValidator.validateEndpointProperties(endpointProperties);

            return connectivityService.testConnectivity(endpointProperties);

        } catch (Exception ex) {

            logger.error("Connectivity test failed due to ='{}'", ex.getMessage(), ex);

            // The exception message becomes the failure reason returned to the caller.
            return new ConnectivityResult(false, ex.getMessage());
        }
    }
}
