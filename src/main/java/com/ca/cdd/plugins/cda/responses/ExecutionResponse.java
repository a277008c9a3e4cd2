package com.ca.cdd.plugins.cda.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One workflow execution: its id, run id, status and the URL of its installations.
 */
public class ExecutionResponse extends BaseResponse {

    private long id;

    @JsonProperty("run_id")
    private String runId;

    private String status;

    @JsonProperty("installation_url")
    private String installationUrl;

    public long getId() {
        return id;
    }

    public String getRunId() {
        return runId;
    }

    public String getStatus() {
        return status;
    }

    public String getInstallationUrl() {
        return installationUrl;
    }
}
