/*
 * Turns a task's string properties into CDA request objects: a workflow execution request,
 * optionally a second one for compensation, and a package creation request. Every property is read
 * through GetTaskPropertyValue, which glues an optional key prefix onto the property name, so one
 * conversion routine serves both the main and the compensation property sets. Package creation
 * merges components and artifacts typed into the task with every other component of the
 * application, which is fetched from the server through ApplicationClient. It stores that merged
 * list as JSON in the task's execution context, and a later call that finds it there skips both
 * the parsing and the server query.
 */
package com.ca.cdd.plugins.cda.converters;

import com.ca.cdd.plugins.cda.clients.ApplicationClient;
import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.models.Application;
import com.ca.cdd.plugins.cda.models.ApplicationComponent;
import com.ca.cdd.plugins.cda.models.Artifact;
import com.ca.cdd.plugins.cda.models.ArtifactModel;
import com.ca.cdd.plugins.cda.models.ArtifactRequestModel;
import com.ca.cdd.plugins.cda.models.Component;
import com.ca.cdd.plugins.cda.models.Prompt;
import com.ca.cdd.plugins.cda.requests.CreatePackageRequest;
import com.ca.cdd.plugins.cda.requests.ExecuteWorkflowRequest;
import com.ca.cdd.plugins.cda.responses.ApplicationResponse;
import com.ca.cdd.plugins.cda.utils.ModelConvert;
import com.ca.cdd.plugins.cda.utils.UtilsCommon;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskInputsConverter {
    /**
     * Each constant is a task property key; when a prefix is in use it is concatenated with no
     * separator, so "compensation" + "workflow" is looked up as "compensationworkflow".
     */
    private static final String PARAM_WORKFLOW = "workflow";
    private static final String PARAM_APPLICATION = "application";
    private static final String PARAM_PACKAGE = "package";
    private static final String PARAM_DEPLOYMENT_PROFILE = "deploymentProfile";
    private static final String PARAM_QUEUE = "queue";
    private static final String PARAM_NEED_MANUAL_START = "need_manual_start";
    private static final String PARAM_MANUAL_CONFIRMER = "manual_confirmer";
    private static final String PARAM_PLANNED_FROM = "planned_from";
    private static final String PARAM_INSTALL_MODE = "installationMode";
    private static final String PARAM_COMPENSATION_PREFIX = "compensation";
    private static final String PARAM_COMPENSATION = "compensationParameters";
    /**
     * The key in DYNAMIC_PROPERTY names a single override, and DYNAMIC_PROPERTY_VALUE holds its
     * value.
     */
    private static final String DYNAMIC_PROPERTY = "dynamicProperty";
    private static final String DYNAMIC_PROPERTY_VALUE = "dynamicPropertyValue";
    private static final String ADDITIONAL_DYNAMIC_PROPERTIES = "additionalDynamicProperties";
    private static final String PACKAGE_NAME_PREFIX = "packageNamePrefix";
    private static final String APPEND_TIMESTAMP = "appendTimestamp";
    private static final String PACKAGE_TYPE = "packageType";
    /**
     * This key serves two roles: it is the task property holding the user's JSON, and it is the
     * execution-context key where the merged result is cached.
     */
    private static final String COMPONENTS_AND_ARTIFACTS = "artifacts";
    private static final String PACKAGE_DYNAMIC_PROPERTIES = "packageDynamicProperties";
    private static final Logger logger = LoggerFactory.getLogger(TaskInputsConverter.class);

    /**
     * The empty prefix makes every key be read exactly as named, e.g. "queue".
     */
    public static ExecuteWorkflowRequest toMainExecuteWorkflowRequest(ExternalTaskInputs taskInputs) {
        return toExecuteWorkflowRequest(taskInputs,"");
    }
    /**
     * The flag is read without a prefix, and only "true" in any case enables compensation; a
     * missing key yields null here, which also fails the test, so callers get null and must handle
     * it.
     */
    public static ExecuteWorkflowRequest toCompensationExecuteWorkflowRequest(ExternalTaskInputs taskInputs) {
        String temp = GetTaskPropertyValue(taskInputs.getTaskProperties(),PARAM_COMPENSATION,"");
        if ("true".equalsIgnoreCase(temp)){
            return toExecuteWorkflowRequest(taskInputs,PARAM_COMPENSATION_PREFIX);
        }
        return null;
    }

    /**
     * Each request field is set only when its prefixed key is present with a non-null value;
     * otherwise the field keeps the default of a new ExecuteWorkflowRequest, and a null or empty
     * property map returns that untouched request.
     */
    private static ExecuteWorkflowRequest toExecuteWorkflowRequest(ExternalTaskInputs taskInputs,String prefix) {
        ExecuteWorkflowRequest request = new ExecuteWorkflowRequest();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        if (taskProperties == null || taskProperties.isEmpty()){
            return request;
        }
        String temp;
        temp = GetTaskPropertyValue(taskProperties,PARAM_WORKFLOW,prefix);
        if (temp != null){
            request.setWorkflow(temp);
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_APPLICATION,prefix);
        if (temp != null){
            request.setApplication(temp);
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_PACKAGE,prefix);
        if (temp != null){
            request.setPck(temp);
        }

        temp = GetTaskPropertyValue(taskProperties,PARAM_DEPLOYMENT_PROFILE,prefix);
        if (temp != null){
            request.setDeploymentProfile(temp);
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_QUEUE,prefix);
        if (temp != null){
            request.setQueue(temp);
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_NEED_MANUAL_START,prefix);
        if (temp != null){
            // toBoolean accepts only "Yes", so a value of "true" still sets false here.
            request.setNeedsManualStart(toBoolean(temp));
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_MANUAL_CONFIRMER,prefix);
        if (temp != null){
            request.setManualConfirmer(temp);
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_PLANNED_FROM,prefix);
        if (temp != null){
            request.setPlannedFrom(temp);
        }
        temp = GetTaskPropertyValue(taskProperties,PARAM_INSTALL_MODE,prefix);
        if (temp != null){
            // All spaces are removed from the value, so "a b c" is sent as "abc".
            request.setInstallMode( temp.replace(" ",""));
        }

        // The additional properties arrive as JSON and are parsed into a Prompt; a parse failure
        // throws, and the message notes compensation whenever the prefix is non-empty.
        temp = GetTaskPropertyValue(taskProperties,ADDITIONAL_DYNAMIC_PROPERTIES,prefix);
        Prompt prompt = null;
        if (temp != null && !temp.isEmpty()){
            try{
                prompt = ModelConvert.readFrom(Prompt.class,temp);
            }catch (Exception e){
                String additionalInfo = prefix!= null && !prefix.isEmpty()?" of compensation parameters":"";
                throw new GenericPluginException("Fail to deserialize 'Additional Dynamic Property'"+ additionalInfo + e);
            }
        }

        // The single override needs a non-empty name and a present value, and the value may be
        // empty. It is added to the Prompt parsed above, or to a new one if nothing was parsed.
        temp = GetTaskPropertyValue(taskProperties, DYNAMIC_PROPERTY,prefix);
        String overrideValue = GetTaskPropertyValue(taskProperties,DYNAMIC_PROPERTY_VALUE,prefix);
        if (temp != null && !temp.isEmpty() && overrideValue != null) {
            if(prompt == null){
                prompt = new Prompt();
            }
            prompt.addOverride(temp, overrideValue);
        }

        // Overrides are attached only when at least one source produced a Prompt, so with neither
        // property the request has none.
        if (prompt != null){
            request.setOverrides(prompt);
        }
        return request;
    }

    /**
     * The application is read without the prefix while most other keys use it; with no properties
     * or a blank application, an empty request returns before the server is contacted.
     */
    public static CreatePackageRequest toCreatePackageRequest(ExternalTaskInputs taskInputs, String prefix) {
        CreatePackageRequest request = new CreatePackageRequest();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        if (MapUtils.isEmpty(taskProperties) ||  StringUtils.isBlank(taskProperties.get(PARAM_APPLICATION))){
            return request;
        }

        String temp;

        request.setApplication(taskProperties.get(PARAM_APPLICATION));

        // Calculate and set Package name.
        temp= GetTaskPropertyValue(taskProperties,PACKAGE_NAME_PREFIX,prefix)+ UtilsCommon.appendTimestamp(GetTaskPropertyValue(taskProperties,APPEND_TIMESTAMP,""));
        // The name is the prefixed name-prefix value followed by whatever
        // UtilsCommon.appendTimestamp returns for the timestamp flag, and that flag is read
        // without the prefix.
        request.setName(temp);

        temp = GetTaskPropertyValue(taskProperties,PACKAGE_TYPE,prefix);
        if (temp != null){
            request.setCustomType(temp);
        }

        // Get Components and Artifacts From Task Properties.
        temp = GetTaskPropertyValue(taskProperties,COMPONENTS_AND_ARTIFACTS,prefix);
        ArtifactRequestModel artifactsAndComponents = null;

        // A missing context gets a new map here, so the list saved below reaches the task's result.
        if (taskInputs.getExecutionContext() == null) {
            taskInputs.setExecutionContext(new HashMap<>());
        }
        // Try get components and Artifacts from Context.
        if(taskInputs.getExecutionContext().containsKey(COMPONENTS_AND_ARTIFACTS)){
            logger.debug("Getting saved Components and Artifacts from context...");
            // Retrieve saved Artifacts and Components from Execution Context.
            artifactsAndComponents = retrieveComponentsAndArtifactsFromContext(taskInputs.getExecutionContext().get(COMPONENTS_AND_ARTIFACTS));
        }

        // artifactsAndComponents is still null here when nothing was cached or the cached JSON
        // failed to parse.
        if(null == artifactsAndComponents){
            if (StringUtils.isNotBlank(temp)){
                try{
                    artifactsAndComponents = ModelConvert.readFrom(ArtifactRequestModel.class,temp);
                }catch (Exception e){
                    String additionalInfo = prefix!= null && !prefix.isEmpty()?" of compensation parameters":"";
                    throw new GenericPluginException("Fail to deserialize 'Components and Artifacts'"+ additionalInfo + e);
                }
            }

            logger.debug("Getting all components of the selected application: [{}].", request.getApplication());
            // The server query runs even when the user gave no artifacts; it returns only
            // components not already named in the user's list.
            ArtifactModel[] appComponents = getAllComponentsOfSelectedApplication(artifactsAndComponents,taskInputs.getEndPointProperties(), request.getApplication());
            // Example: the user lists component A, and the application has A, B and C; the query
            // returns [B, C], which is appended after A to give three models.
            if (ArrayUtils.isNotEmpty(appComponents)) {
                if(null == artifactsAndComponents){
                    // Create a new instance from retrieved Application Components if there is no
                    // Artifacts specified manually.
                    artifactsAndComponents = new ArtifactRequestModel();
                    logger.debug("Created [{}] Artifact Models.", appComponents.length);
                    artifactsAndComponents.setArtifacts(appComponents);
                } else {
                    logger.debug("Added [{}] retrieved components to specified [{}] Artifact Models.", appComponents.length, artifactsAndComponents.getArtifacts().length);
                    artifactsAndComponents.setArtifacts(ArrayUtils.addAll(artifactsAndComponents.getArtifacts(), appComponents));
                }
            }
            // Record the final components and artifacts in execution context as json string format.
            logger.debug("Saving Components and Artifacts to context...");
            // The context is written only on this branch, so a value read from the context above
            // is never rewritten.
            taskInputs.getExecutionContext().put(COMPONENTS_AND_ARTIFACTS, UtilsCommon.convertToJSONString(artifactsAndComponents));
        }

        // Each ArtifactModel becomes one Component in the same order. An Artifact is attached only
        // when an artifact name is given, and its source only when that is non-blank too, so
        // server-added models carry just a component name.
        if(artifactsAndComponents != null && artifactsAndComponents.getArtifacts().length > 0 ){
            Component[] components = new Component[artifactsAndComponents.getArtifacts().length];
            int index = 0;
            for (ArtifactModel model: artifactsAndComponents.getArtifacts()) {
                Component component = new Component();
                if (StringUtils.isNotBlank(model.getArtifactName())) {
                    Artifact artifact = new Artifact();
                    artifact.setName(model.getArtifactName());
                    if (StringUtils.isNotBlank(model.getArtifactSource())){
                        artifact.setArtifactSource(model.getArtifactSource());
                    }
                    component.setArtifact(artifact);
                }
                component.setComponent(model.getComponentName());
                components[index++] = component;
            }
            request.setComponents(components);
        }

        // Package Dynamic Properties.
        temp = GetTaskPropertyValue(taskProperties,PACKAGE_DYNAMIC_PROPERTIES,prefix);
        if (StringUtils.isNotBlank(temp)){
            try{
                JSONArray dynamicProps = ModelConvert.readFrom(JSONArray.class,temp);
                request.setDynamic(convertJSONArrayToMap(dynamicProps));
            }catch (Exception e){
                throw new GenericPluginException("Fail to deserialize 'Package Dynamic Properties'"+ e);
            }
        }
        return request;
    }
    /**
     * Any parse error is logged and turned into null, which makes the caller rebuild the list from
     * task properties and the server.
     */
    private static ArtifactRequestModel retrieveComponentsAndArtifactsFromContext(String savedComponentsAndArtifacts){
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            TypeReference<ArtifactRequestModel> typeRef = new TypeReference<ArtifactRequestModel>() {};
            return objectMapper.readValue(savedComponentsAndArtifacts, typeRef);
        }catch(Exception e){
            logger.warn("An error occurre while trying to read saved components and artifacts from context. Error is: [{}].", e.getMessage());
        }
        return null;
    }
    /**
     * Each array element is cast to a map and merged in order: a later duplicate key overwrites
     * the value but keeps the key's first position, so [{"a":"1"},{"b":"2","a":"3"}] gives {a=3,
     * b=2}.
     */
    private static Map<String, String> convertJSONArrayToMap(JSONArray dynamicProps) {
        Map<String, String> dynamicPropMap = new LinkedHashMap<>(dynamicProps.size());
        for (int i = 0; i < dynamicProps.size(); i++) {
            dynamicPropMap.putAll((Map<String, String>) dynamicProps.get(i));
        }
        return dynamicPropMap;
    }

    /**
     * Returns null when no application matches or the component list is null. Otherwise it returns
     * a possibly empty array of new models that carry only component names.
     */
    private static ArtifactModel[] getAllComponentsOfSelectedApplication(ArtifactRequestModel artifactRequestModel, Map<String, String> endpointProperties, String application) {
        ArtifactModel[] artifactModels = null;
        List<String> componentSpecifiedInArtifacts;
        if(null == artifactRequestModel) {
            componentSpecifiedInArtifacts = Collections.emptyList();
        }else{
            componentSpecifiedInArtifacts = getComponentsFromArtifactsTaskField(artifactRequestModel);
        }

        // The server URL comes from the endpoint property "cdaUrl", and try-with-resources closes
        // the client on every return path.
        try (CdaRestEasy cdaRestEasy= new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            ApplicationResponse applicationResponse = new ApplicationClient(cdaRestEasy).getApplicationsWithFilter(endpointProperties,application, 1);
            List<Application> selectedApplication = applicationResponse.getData();
            if(null ==selectedApplication || selectedApplication.size()<=0){
                return artifactModels;
            }
            // Only the first application returned by the filtered query is used, and its
            // components pass through UtilsCommon.unarchivedData before being matched.
            List<ApplicationComponent> appComponents = UtilsCommon.unarchivedData(new ApplicationClient(cdaRestEasy).getApplicationComponents(endpointProperties,selectedApplication.get(0).getId(),"").getData());
            if(null == appComponents){
                return artifactModels;
            }
            // The array is sized for every component and trimmed to the filled count at the end:
            // with three components and one skipped, index ends at 2 and Arrays.copyOf returns two
            // models.
            artifactModels = new ArtifactModel[appComponents.size()];
            int index = 0;
            for (ApplicationComponent component:appComponents) {
                if (componentSpecifiedInArtifacts.contains(component.getName())){
                    logger.debug("Skip adding existing Artifact Component: [{}].", component.getName());
                    continue;
                }
                ArtifactModel artifactModel = new ArtifactModel();
                artifactModel.setComponentName(component.getName());
                artifactModels[index] = artifactModel;
                index+=1;
                logger.debug("Artifact Model created for component: [{}].", component.getName());
            }
            return Arrays.copyOf(artifactModels, index);
        }
    }

    /**
     * @param artifactRequestModel Get component names from the input components and artifacts task field
     * @return A list of components.
     */
    private static List<String> getComponentsFromArtifactsTaskField(ArtifactRequestModel artifactRequestModel) {
        // Names are collected in artifact order; duplicates are kept, which has no effect on the
        // contains checks made with this list.
        List<String> taskComponentList = new ArrayList<>(artifactRequestModel.getArtifacts().length);
        for (ArtifactModel artifactModel: artifactRequestModel.getArtifacts()) {
            taskComponentList.add(artifactModel.getComponentName());
        }
        return taskComponentList;
    }

    /**
     * The lookup key is prefix + propertyName, so a null prefix would search for "null" followed
     * by the name. Both an absent key and a key mapped to null return null.
     */
    private static String GetTaskPropertyValue(Map<String, String> taskProperties, String propertyName, String prefix) {
        String proName = prefix + propertyName;
        if(taskProperties.containsKey(proName)){
            return taskProperties.get(proName);
        }
        return null;
    }

    /**
     * Comparison ignores case, so "yes" and "YES" are true; any other value, including "true" or
     * "Y", is false.
     */
    private static boolean toBoolean(String string){
        return "Yes".equalsIgnoreCase(string);
    }
}
