// Stand-in for the release host's plugin DTO (its jar cannot be had): what the host sends to run or
// poll a task. The execution context is the one of the task's previous result; an absent context or
// list is empty, and the entity model arrives as application version changes.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalTaskInputs {

    private Map<String, String> endPointProperties;
    private Map<String, String> taskProperties;
    private Map<String, String> executionContext = new HashMap<>();
    @JsonDeserialize(contentAs = PluginModelApplicationVersionChange.class)
    private List<PluginModelEntity> entityModel = new ArrayList<>();
    private List<PluginModelApplicationVersionChange> deploymentBuildNumbers = new ArrayList<>();

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, String> getTaskProperties() {
        return taskProperties;
    }

    public void setTaskProperties(Map<String, String> taskProperties) {
        this.taskProperties = taskProperties;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext;
    }

    public List<PluginModelEntity> getEntityModel() {
        return entityModel;
    }

    public void setEntityModel(List<PluginModelEntity> entityModel) {
        this.entityModel = entityModel;
    }

    public List<PluginModelApplicationVersionChange> getDeploymentBuildNumbers() {
        return deploymentBuildNumbers;
    }

    public void setDeploymentBuildNumbers(List<PluginModelApplicationVersionChange> deploymentBuildNumbers) {
        this.deploymentBuildNumbers = deploymentBuildNumbers;
    }
}
