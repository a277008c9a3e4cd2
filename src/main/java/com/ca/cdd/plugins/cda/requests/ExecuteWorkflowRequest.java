/*
 * Filled through setters, while Jackson reads the private fields directly. That is why fields that
 * have only a setter still appear in the body, under their JsonProperty names, such as package for
 * pck.
 */
package com.ca.cdd.plugins.cda.requests;

import com.ca.cdd.plugins.cda.models.Prompt;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a workflow execution. The workflow is its name, or its id once a general workflow has
 * been looked up. Every field is written, null ones left out.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExecuteWorkflowRequest {

    /**
     * Typed as Object so it can hold either a name String or a numeric id, which Jackson writes as
     * a JSON string or a JSON number.
     */
    private Object workflow;
    private String application;

    @JsonProperty("package")
    private String pck;

    @JsonProperty("deployment_profile")
    private String deploymentProfile;

    private String queue;

    /**
     * A primitive boolean is never null, so needs_manual_start is always written, and it is false
     * unless it was set.
     */
    @JsonProperty("needs_manual_start")
    private boolean needsManualStart;

    @JsonProperty("manual_confirmer")
    private String manualConfirmer;

    @JsonProperty("planned_from")
    private String plannedFrom;

    @JsonProperty("install_mode")
    private String installMode;

    /**
     * Written nested under overrides. Prompt's own NON_EMPTY rule drops its empty maps, so a
     * Prompt with nothing added still goes out, as {}.
     */
    private Prompt overrides;

    public Object getWorkflow() {
        return workflow;
    }

    public void setWorkflow(Object workflow) {
        this.workflow = workflow;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setPck(String pck) {
        this.pck = pck;
    }

    public void setDeploymentProfile(String deploymentProfile) {
        this.deploymentProfile = deploymentProfile;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public void setNeedsManualStart(boolean needsManualStart) {
        this.needsManualStart = needsManualStart;
    }

    public void setManualConfirmer(String manualConfirmer) {
        this.manualConfirmer = manualConfirmer;
    }

    public void setPlannedFrom(String plannedFrom) {
        this.plannedFrom = plannedFrom;
    }

    public void setInstallMode(String installMode) {
        this.installMode = installMode;
    }

    public void setOverrides(Prompt overrides) {
        this.overrides = overrides;
    }
}
