/*
 * Exposes a POST endpoint that validates the endpoint and application source properties of the
 * request, then delegates the import of external applications to the application service. Each
 * failure is logged with its stack trace and rethrown, so the JAX-RS runtime, not this class,
 * shapes the error response.
 */
package com.ca.cdd.plugins.cda.controllers;

import com.ca.cdd.plugins.cda.services.ApplicationsService;
import com.ca.cdd.plugins.cda.services.impl.ApplicationsServiceImpl;
import com.ca.cdd.plugins.cda.utils.UtilsValidator;
import com.ca.rp.plugins.dto.model.ExternalApplicationSourceInput;
import com.ca.rp.plugins.dto.model.ExternalApplicationsResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("applications")
public class ApplicationsController {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationsController.class);

    private ApplicationsService applicationsService;

    /**
     * Each controller instance builds its own service rather than receiving one.
     */
    public ApplicationsController() {
        applicationsService = new ApplicationsServiceImpl();
    }

    @POST
    @Path("/get")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalApplicationsResponse getApplications(ExternalApplicationSourceInput externalApplicationSourceInput) throws Exception {

        try {

            // Endpoint properties are checked first, so a request failing both checks reports the
            // endpoint error.
            UtilsValidator.validateEndpointProperties(externalApplicationSourceInput.getEndPointProperties());
            UtilsValidator.validateAppSourceProperties(externalApplicationSourceInput.getApplicationSourceProperties());

            logger.info("Import external applications started.");
            return applicationsService.getApplications(externalApplicationSourceInput);

        } catch(Exception ex) {

            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }
}
