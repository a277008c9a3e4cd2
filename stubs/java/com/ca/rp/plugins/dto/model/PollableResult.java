// Stand-in for the release host's plugin DTO (its jar cannot be had): a result that the host polls
// again while it runs, handing back its execution context on the next call.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class PollableResult {

    public enum ExecutionStatus { RUNNING, SUCCEEDED, FAILED, STOPPED }

    private ExecutionStatus executionStatus;
    private Map<String, String> executionContext;

    public ExecutionStatus getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(ExecutionStatus executionStatus) {
        this.executionStatus = executionStatus;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext;
    }
}
