/*
 * Answers dynamic-value lookups against a CDA server. Each public method checks its input,
 * replaces a zero or negative maxResult with a configured default, and opens a CdaRestEasy
 * connection to the endpoint's "cdaUrl" property inside try-with-resources. It then calls one
 * resource client and converts the returned data into a DynamicValuesOutput. Workflow, package and
 * profile lookups first read an application name from the plugin service context and return an
 * empty output when that name is blank. Apart from the static limit and logger, the methods share
 * no state between calls.
 */
package com.ca.cdd.plugins.cda.services.impl;

import com.ca.cdd.plugins.cda.clients.ApplicationClient;
import com.ca.cdd.plugins.cda.clients.FolderClient;
import com.ca.cdd.plugins.cda.clients.PackageClient;
import com.ca.cdd.plugins.cda.clients.ProfileClient;
import com.ca.cdd.plugins.cda.clients.PromptClient;
import com.ca.cdd.plugins.cda.clients.WorkflowClient;
import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.models.Workflow;
import com.ca.cdd.plugins.cda.responses.ApplicationResponse;
import com.ca.cdd.plugins.cda.responses.FolderResponse;
import com.ca.cdd.plugins.cda.responses.PackageResponse;
import com.ca.cdd.plugins.cda.responses.ProfileResponse;
import com.ca.cdd.plugins.cda.responses.PromptResponse;
import com.ca.cdd.plugins.cda.responses.WorkflowResponse;
import com.ca.cdd.plugins.cda.services.DynamicValuesService;
import com.ca.cdd.plugins.cda.utils.UtilsCommon;
import com.ca.cdd.plugins.cda.utils.UtilsDynamicValues;
import com.ca.cdd.plugins.cda.utils.UtilsValidator;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesServiceImpl implements DynamicValuesService {

    /**
     * Default limit, read once when the class loads from the
     * "cdd.plugins.max_items_in_dynamic_result" property, or 10 when the property is unset. A
     * non-numeric value makes Integer.parseInt throw, so the class fails to initialize.
     */
    private static final int MAX_ITEMS_IN_RESULT = Integer.parseInt(
            PropertyUtils.getInstance().getProperty("cdd.plugins.max_items_in_dynamic_result", "10"));

    private static final Logger logger = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);

    /**
     * Lists only workflows that have no application. The client is queried with an empty
     * application name, archived items are dropped, and any workflow with a non-null application
     * is skipped. This filtering runs after the server has applied maxResult, so the result can
     * hold fewer than maxResult entries.
     */
    @Override
    public DynamicValuesOutput getGeneralWorkflows(DynamicValuesInput dynamicValuesInput, String filter, int maxResult)
            throws Exception {
        UtilsValidator.validateDynamicValuesInput(dynamicValuesInput, false);

        // For example, 0 or -3 becomes MAX_ITEMS_IN_RESULT (10 by default), while 25 stays 25.
        maxResult = maxResult <=0 ? MAX_ITEMS_IN_RESULT :  maxResult;

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        // try-with-resources closes the connection even when the client call or the conversion
        // throws.
        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            WorkflowClient workflowClient = new WorkflowClient(cdaRestEasy);

            WorkflowResponse workflowResponse = workflowClient.getWorkflows(endpointProperties, "", filter, maxResult);
            List<Workflow> result = new ArrayList<>();
            List<Workflow> workflows = UtilsCommon.unarchivedData(workflowResponse.getData());
            // The list is already free of archived items, so this loop only removes workflows that
            // belong to an application.
            for (Workflow workflow : workflows) {
                if (workflow.getApplication() == null) {
                    result.add(workflow);
                }
            }
            return UtilsDynamicValues.toDynamicValuesOutput(result, filter);
        }
    }

    /**
     * Flattens the prompts for the given application, workflow and package into one string per
     * prompt. Strings are added in a fixed order: application, package and workflow prompts, then
     * component prompts. Here maxResult is not sent to the client; convertToDynamicValuesOutput
     * applies both the filter and the limit to the combined list.
     */
    @Override
    public DynamicValuesOutput getDynamicProperties(DynamicValuesInput dynamicValuesInput, String applicationName, String workflowName,
                                                    String packageName, String filter, int maxResult) throws Exception {
        UtilsValidator.validateDynamicValuesInput(dynamicValuesInput, false);

        maxResult = maxResult <=0 ? MAX_ITEMS_IN_RESULT :  maxResult;

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            PromptClient promptClient = new PromptClient(cdaRestEasy);

            PromptResponse promptResponse = promptClient.getPrompts(endpointProperties, applicationName, workflowName, packageName);
            List<String> result = new ArrayList<>();
            // No separator is inserted between prefix and key, so a prompt key "X" becomes
            // "applicationX".
            addToList(result, promptResponse.getPromptApplication(), "application");
            addToList(result, promptResponse.getPromptPackage(), "package");
            addToList(result, promptResponse.getPromptWorkflow(), "workflow");
            addComponents(result, promptResponse);
            return UtilsDynamicValues.convertToDynamicValuesOutput(result, filter, maxResult);
        }
    }

    /**
     * Returns applications matching the filter, limited by the server to maxResult, with archived
     * ones removed.
     */
    @Override
    public DynamicValuesOutput getApplications(DynamicValuesInput dynamicValuesInput,  String filter, int maxResult) throws Exception {
        UtilsValidator.validateDynamicValuesInput(dynamicValuesInput, false);

        maxResult = maxResult <=0 ? MAX_ITEMS_IN_RESULT :  maxResult;

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            ApplicationClient applicationClient = new ApplicationClient(cdaRestEasy);

            ApplicationResponse applicationResponse = applicationClient.getApplicationsWithFilter(endpointProperties, filter, maxResult);
            return UtilsDynamicValues.toDynamicValuesOutput(UtilsCommon.unarchivedData(applicationResponse.getData()), filter);
        }
    }

    /**
     * When the context holds no usable application name, a blank name yields an empty output
     * without a server call. A missing name throws from getApplicationNameFromContext instead.
     */
    @Override
    public DynamicValuesOutput getApplicationWorkflows(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws  Exception {
        String applicationName = getApplicationNameFromContext(dynamicValuesInput);
        if (StringUtils.isBlank(applicationName)) {
            return emptyDynamicValuesOutput();
        }
        maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            WorkflowClient workflowClient = new WorkflowClient(cdaRestEasy);

            WorkflowResponse workflowResponse = workflowClient.getWorkflows(endpointProperties, applicationName, filter, maxResult);
            return UtilsDynamicValues.toDynamicValuesOutput(UtilsCommon.unarchivedData(workflowResponse.getData()), filter);
        }
    }

    /**
     * Follows the same path as getApplicationWorkflows, using the package client for the resolved
     * application.
     */
    @Override
    public DynamicValuesOutput getApplicationPackages(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {
        String applicationName = getApplicationNameFromContext(dynamicValuesInput);
        if (StringUtils.isBlank(applicationName)) {
            return emptyDynamicValuesOutput();
        }
        maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            PackageClient packageClient = new PackageClient(cdaRestEasy);

            PackageResponse packageResponse = packageClient.getPackages(endpointProperties, applicationName, filter, maxResult, true);
            return UtilsDynamicValues.toDynamicValuesOutput(UtilsCommon.unarchivedData(packageResponse.getData()), filter);
        }
    }

    /**
     * Follows the same path as getApplicationWorkflows, using the profile client for the resolved
     * application.
     */
    @Override
    public DynamicValuesOutput getApplicationProfiles(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {
        String applicationName = getApplicationNameFromContext(dynamicValuesInput);
        if (StringUtils.isBlank(applicationName)) {
            return emptyDynamicValuesOutput();
        }
        maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;

        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            ProfileClient profileClient = new ProfileClient(cdaRestEasy);

            ProfileResponse profileResponse = profileClient.getProfiles(endpointProperties, applicationName, filter, maxResult);
            return UtilsDynamicValues.toDynamicValuesOutput(UtilsCommon.unarchivedData(profileResponse.getData()), filter);
        }
    }

    /**
     * Validates with the second argument set to true, which only the context-based lookups use,
     * and then resolves the name. Either step may throw before any connection is opened.
     */
    private String getApplicationNameFromContext(DynamicValuesInput dynamicValuesInput) throws Exception {
        UtilsValidator.validateDynamicValuesInput(dynamicValuesInput, true);

        return getApplicationFromPluginServiceContext(dynamicValuesInput);
    }

    /**
     * For each component key, adds "component/" plus the key plus the prompt name, with no
     * separator between key and name. For example, key "C1" with prompt "p" gives "component/C1p".
     * Null or empty maps are skipped, so a response without components adds nothing.
     */
    private void addComponents(List<String> result, PromptResponse response) {
        HashMap<String, HashMap<String, Object>> promptComponents = response.getPromptComponents();
        if (promptComponents == null || promptComponents.isEmpty())
            return;
        for (Map.Entry<String, HashMap<String, Object>> entry: promptComponents.entrySet()) {
            // Looking up by the entry's own key returns the same map as entry.getValue().
            HashMap<String, Object> prompts = promptComponents.get(entry.getKey());

            if (prompts == null || prompts.isEmpty())
                continue;
            for (String fullName : prompts.keySet()) {
                result.add("component/" + entry.getKey() + fullName);
            }
        }
    }

    /**
     * Adds prefix plus key for every key in source. MapUtils.isNotEmpty makes a null or empty map
     * add nothing.
     */
    private void addToList(List<String> result, HashMap<String, Object> source, String prefix) {
        if (MapUtils.isNotEmpty(source)) {
            for (String key : source.keySet()) {
                result.add(prefix+key);
            }
        }
    }

    /**
     * Checks the "application" entry first and falls back to "compensationApplication" only when
     * the first is absent or has a blank key. Blankness is tested on each pair's key, but the name
     * returned is the pair's value. When neither entry passes the check, a RuntimeException is
     * thrown, so callers never receive null from here.
     */
    private String getApplicationFromPluginServiceContext(DynamicValuesInput input) throws Exception {
        String applicationName = null;

        // The application from the context wins; the compensation application is the fallback.
        if ((input.getPluginServiceContext().get("application") != null)
                && StringUtils.isNotBlank(input.getPluginServiceContext().get("application").getKey().toString())) {
            applicationName = input.getPluginServiceContext().get("application").getValue().toString();
            logger.info("Application Name: [{}]", applicationName);
        } else if ((input.getPluginServiceContext().get("compensationApplication") != null)
                && StringUtils.isNotBlank(input.getPluginServiceContext().get("compensationApplication").getKey().toString())) {
            applicationName = input.getPluginServiceContext().get("compensationApplication").getValue().toString();
            logger.info("Compensation Application Name: [{}]", applicationName);
        } else {
            throw new RuntimeException("Application/Compensation Application(If setting Compensation Parameters) must be provided within context");
        }

        return applicationName;
    }

    /**
     * Returns an empty values list rather than null, so callers can iterate the result without a
     * null check.
     */
    private DynamicValuesOutput emptyDynamicValuesOutput() {
        DynamicValuesOutput result = new DynamicValuesOutput();
        result.setValues(new ArrayList<>());

        return result;
    }
    
	/**
	 * Unlike the other lookups, this method calls no UtilsValidator method beforehand and does not
	 * pass results through unarchivedData. The limit is applied twice: once by the folder client
	 * and again by the three-argument toDynamicValuesOutput. For example, maxResult -1 becomes the
	 * default of 10 for both steps.
	 */
	@Override
    public DynamicValuesOutput getFolders(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception { 
    	maxResult = maxResult <=0 ? MAX_ITEMS_IN_RESULT :  maxResult;
    	
        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            FolderResponse response = new FolderClient(cdaRestEasy).getFolders(endpointProperties, filter, maxResult, true);
            return UtilsDynamicValues.toDynamicValuesOutput(response.getData(), filter, maxResult);
        }	      
    }
}
