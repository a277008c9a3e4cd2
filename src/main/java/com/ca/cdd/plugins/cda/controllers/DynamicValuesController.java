/*
 * Serves the lookups that fill selectable values: general workflows, applications, application
 * workflows, packages, folders, profiles and workflow prompt properties. Each handler takes the
 * request body plus optional filter and max_results query parameters and delegates to the dynamic
 * values service. On any exception it logs the error and returns an output with an empty value
 * list, so the caller sees no values instead of an error. The two prompt handlers share
 * getPrompts, which reads workflow, application and package names from the plugin service context,
 * with an optional key prefix selecting the compensation set.
 */
package com.ca.cdd.plugins.cda.controllers;

import com.ca.cdd.plugins.cda.services.DynamicValuesService;
import com.ca.cdd.plugins.cda.services.impl.DynamicValuesServiceImpl;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.ArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("dynamic-values")
public class DynamicValuesController {

    private static final Logger logger = LoggerFactory.getLogger(DynamicValuesController.class);

    private DynamicValuesService dynamicValuesService;

    /**
     * Context keys read by getPrompts; for the compensation handler they get a "compensation_"
     * prefix, for example "compensation_workflow".
     */
    private static final String CONTEXTKEY_APPLICATION = "application";
    private static final String CONTEXTKEY_WORKFLOW = "workflow";
    private static final String CONTEXTKEY_PACKAGE = "package";

    /**
     * Each controller instance builds its own service rather than receiving one.
     */
    public DynamicValuesController() {

        dynamicValuesService = new DynamicValuesServiceImpl();
    }

    /**
     * filter defaults to the empty string when absent, and a missing max_results binds as 0
     * because the parameter is a primitive int with no default.
     */
    @POST
    @Path("/general-workflows")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getGeneralWorkflows(DynamicValuesInput dynamicValuesInput,
                                                   @DefaultValue("") @QueryParam("filter") String filter,
                                                   @QueryParam("max_results") int maxResult) {
        try {
            logger.info("Get general workflows. Filter: {}", filter);
            return dynamicValuesService.getGeneralWorkflows(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            // The error is only logged; the caller gets a normal response with no values.
            return emptyDynamicValuesOutput();
        }
    }

    /**
     * Looks up prompt properties using the unprefixed context keys "workflow", "application" and
     * "package".
     */
    @POST
    @Path("/dynamic-property")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getDynamicProperties(DynamicValuesInput dynamicValuesInput,
                                                    @DefaultValue("") @QueryParam("filter") String filter,
                                                    @QueryParam("max_results") int maxResult) {
        try {

            return getPrompts(dynamicValuesInput, filter, "", maxResult);
        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    /**
     * Same as the plain prompt lookup, but it reads "compensation_workflow",
     * "compensation_application" and "compensation_package".
     */
    @POST
    @Path("/compensation-dynamic-property")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getCompensationDynamicProperties(DynamicValuesInput dynamicValuesInput,
                                                                @DefaultValue("") @QueryParam("filter") String filter,
                                                                @QueryParam("max_results") int maxResult) {
        try {

            return getPrompts(dynamicValuesInput, filter, "compensation_", maxResult);

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    /**
     * The request body is passed whole to the service; this handler only logs and turns failures
     * into an empty result.
     */
    @POST
    @Path("/applications")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getApplications(DynamicValuesInput dynamicValuesInput,
                                               @DefaultValue("") @QueryParam("filter") String filter,
                                               @QueryParam("max_results") int maxResult) {
        try {
            logger.info("Get applications. Filter: {}", filter);
            return dynamicValuesService.getApplications(dynamicValuesInput, filter, maxResult);

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    @POST
    @Path("/application-workflows")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getApplicationWorkflows(DynamicValuesInput dynamicValuesInput,
                                                       @DefaultValue("") @QueryParam("filter") String filter,
                                                       @QueryParam("max_results") int maxResult) {

        try {
            logger.info("Get application workflows. filter: {}", filter);
            return dynamicValuesService.getApplicationWorkflows(dynamicValuesInput, filter, maxResult);

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    /**
     * The package lookup, like the others, depends on whatever context the body carries; the
     * controller does not inspect it.
     */
    @POST
    @Path("/packages")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getApplicationPackages(DynamicValuesInput dynamicValuesInput,
                                                      @DefaultValue("") @QueryParam("filter") String filter,
                                                      @QueryParam("max_results") int maxResult) {

        try {

            logger.info("Get application packages. filter: {}", filter);
            return dynamicValuesService.getApplicationPackages(dynamicValuesInput, filter, maxResult);

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    @POST
    @Path("/folders")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getFolders(DynamicValuesInput dynamicValuesInput,
                                          @DefaultValue("") @QueryParam("filter") String filter,
                                          @QueryParam("max_results") int maxResult) {

        try {
            logger.info("Getting folders, search filter: [{}].", filter);
            return dynamicValuesService.getFolders(dynamicValuesInput, filter, maxResult);

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    @POST
    @Path("/profiles")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getApplicationProfiles(DynamicValuesInput dynamicValuesInput,
                                                      @DefaultValue("") @QueryParam("filter") String filter,
                                                      @QueryParam("max_results") int maxResult) {

        try {
            logger.info("Get application profiles. filter: {}", filter);
            return dynamicValuesService.getApplicationProfiles(dynamicValuesInput, filter, maxResult);

        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            return emptyDynamicValuesOutput();
        }
    }

    /**
     * Returns empty values without calling the service when the workflow name is blank or absent.
     * Application and package names may be null and are passed on as they are. Example: prefix
     * "compensation_" with only compensation_workflow set to "Deploy" calls the service with
     * workflow "Deploy", application null and package null.
     */
    private DynamicValuesOutput getPrompts(DynamicValuesInput dynamicValuesInput, String filter, String prefix, int maxResult) throws Exception {
        logger.info("Get full name of prompt dynamic property: {}", filter);

        String workflowName = getPluginContextKey(dynamicValuesInput, prefix + CONTEXTKEY_WORKFLOW);
        if (StringUtils.isBlank(workflowName)) return emptyDynamicValuesOutput();

        String applicationName = getPluginContextKey(dynamicValuesInput, prefix + CONTEXTKEY_APPLICATION);
        String packageName = getPluginContextKey(dynamicValuesInput, prefix + CONTEXTKEY_PACKAGE);

        return dynamicValuesService.getDynamicProperties(dynamicValuesInput, applicationName, workflowName, packageName, filter, maxResult);
    }

    private String getPluginContextKey(DynamicValuesInput input, String key) {
        // A missing key gives null.
        SerializablePair pair = input.getPluginServiceContext().get(key);

        if (pair == null) return null;
        // The value is converted with toString, so a pair whose value is null throws a
        // NullPointerException, which the calling handler turns into an empty result.
        return pair.getValue().toString();
    }

    /**
     * Builds a new output on each call, with a non-null, empty and mutable value list.
     */
    private DynamicValuesOutput emptyDynamicValuesOutput() {
        DynamicValuesOutput result = new DynamicValuesOutput();
        result.setValues(new ArrayList<>());

        return result;
    }
}
