/*
 * Exposes the task endpoint, where the action query parameter chooses between running the workflow
 * task and stopping it. Endpoint properties and mandatory task properties are validated first, for
 * both actions. Execute hands the inputs to the workflow service, while stop builds a stopped
 * result locally without calling the server. Any exception, including an unknown action or a
 * failed validation, becomes a failure result that carries the exception message, so the caller
 * always receives a result object.
 */
package com.ca.cdd.plugins.cda.controllers;

import com.ca.cdd.plugins.cda.services.WorkflowsService;
import com.ca.cdd.plugins.cda.services.impl.WorkflowsServiceImpl;
import com.ca.cdd.plugins.cda.utils.UtilsValidator;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("workflows")
public class WorkflowsController {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowsController.class);

    private WorkflowsService workflowsService;

    public WorkflowsController() {

        workflowsService = new WorkflowsServiceImpl();
    }

    @POST
    @Path("/execute")
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult execute(@QueryParam("action") String action, ExternalTaskInputs taskInputs) {

        ExternalTaskResult externalTaskResult;

        try {

            logger.info("Validating endpoint properties in WorkflowsController...");
            UtilsValidator.validateEndpointProperties(taskInputs.getEndPointProperties());
            UtilsValidator.validateMandatoryTaskProperties(taskInputs.getTaskProperties());

            // Matching ignores case, so "EXECUTE" also runs the task; a null action matches
            // neither branch and reaches the error below.
            if ("execute".equalsIgnoreCase(action)) {

                externalTaskResult = workflowsService.tryExecuteOrGetTaskStatus(taskInputs);

            } else if ("stop".equalsIgnoreCase(action)) {

                // No server call is made here; the stopped result is built in place.
                externalTaskResult = ExternalTaskResult.createResponseForStopped(100F, "Task terminated",
                        "Stopping the process", null);

            } else {

                throw new IllegalArgumentException("Unexpected invalid action '" + action + "' while trying to execute task.");
            }

        } catch (Exception ex) {

            logger.error("Failed to execute action. " + ex.getMessage(), ex);
            // The exception message is returned as the failure detail, while the full stack trace
            // goes only to the log.
            externalTaskResult = ExternalTaskResult.createResponseForFailure("Failed to execute action", ex.getMessage());
        }

        return externalTaskResult;
    }
}
