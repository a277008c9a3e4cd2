// Stand-in for the release host's plugin DTO (its jar cannot be had): the state of a task as the
// host shows it (status line, detailed info, progress, output parameters and deployed changes).
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalTaskResult extends PollableResult {

    private String status;
    private JsonNode detailedInfo;
    private Float progress;
    private Map<String, String> outParameters = new HashMap<>();
    private List<PluginModelApplicationVersionChange> deploymentChanges;

    public static ExternalTaskResult createResponseForFailure(String status, String details) {
        return create(ExecutionStatus.FAILED, null, status, details, null);
    }

    public static ExternalTaskResult createResponseForStopped(Float progress, String status, String details,
                                                              Map<String, String> outParameters) {
        return create(ExecutionStatus.STOPPED, progress, status, details, outParameters);
    }

    public static ExternalTaskResult create(ExecutionStatus executionStatus, Float progress, String status, String details,
                                            Map<String, String> outParameters) {
        ExternalTaskResult result = new ExternalTaskResult();
        result.setExecutionStatus(executionStatus);
        result.progress = progress;
        result.status = status;
        result.detailedInfo = new TextNode(details);
        if (outParameters != null) {
            result.outParameters.putAll(outParameters);
        }
        return result;
    }

    public String getStatus() {
        return status;
    }

    public JsonNode getDetailedInfo() {
        return detailedInfo;
    }

    public void setDetailedInfo(JsonNode detailedInfo) {
        this.detailedInfo = detailedInfo;
    }

    public Float getProgress() {
        return progress;
    }

    public Map<String, String> getOutParameters() {
        return outParameters;
    }

    public void setOutputParameter(String key, String value) {
        outParameters.put(key, value);
    }

    public List<PluginModelApplicationVersionChange> getDeploymentChanges() {
        return deploymentChanges;
    }

    public void setDeploymentChanges(List<PluginModelApplicationVersionChange> deploymentChanges) {
        this.deploymentChanges = deploymentChanges;
    }
}
