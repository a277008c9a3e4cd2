package com.ca.cdd.plugins.cda.utils;

import com.ca.cdd.plugins.cda.responses.ExecutionResponse;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.PollableResult.ExecutionStatus;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns workflow executions into task results for the host.
 */
public class UtilsWorkflows {

    private static final Logger logger = LoggerFactory.getLogger(UtilsWorkflows.class);

    /**
     * The execution id stored under the key, or 0 when none is stored.
     */
    public static long getExecutionId(Map<String, String> executionContext, String key) {
        String id = executionContext == null ? null : executionContext.get(key);
        return StringUtils.isBlank(id) ? 0 : Long.parseLong(id);
    }

    /**
     * An error answer gives a failure result. Otherwise the execution id is stored under its key
     * in the task's execution context, which the result hands back so that the next call polls
     * the same execution.
     */
    public static ExternalTaskResult convertToExternalTaskResult(ExecutionResponse executionResponse, ExternalTaskInputs taskInputs,
                                                                 String failMessage, String executionIdKey, String packageName) {
        if (executionResponse.hasError()) {
            return ExternalTaskResult.createResponseForFailure(failMessage, executionResponse.buildErrorMessage());
        }
        String executionId = String.valueOf(executionResponse.getId());
        taskInputs.getExecutionContext().put(executionIdKey, executionId);

        ExecutionStatus executionStatus = toExecutionStatus(executionResponse.getStatus());
        String message = String.format("Execution [%s] is [%s].", executionId, executionResponse.getStatus());
        ExternalTaskResult result = ExternalTaskResult.create(executionStatus,
                executionStatus == ExecutionStatus.RUNNING ? null : 100F, message, message, null);
        result.setOutputParameter("runID", executionResponse.getRunId());
        result.setOutputParameter("executionID", executionId);
        result.setOutputParameter("packageName", packageName);
        result.setExecutionContext(taskInputs.getExecutionContext());
        return result;
    }

    private static ExecutionStatus toExecutionStatus(String status) {
        if ("Succeeded".equalsIgnoreCase(status)) {
            return ExecutionStatus.SUCCEEDED;
        }
        if ("Failed".equalsIgnoreCase(status) || "Canceled".equalsIgnoreCase(status)) {
            return ExecutionStatus.FAILED;
        }
        return ExecutionStatus.RUNNING;
    }

    /**
     * Joins the main message, the second one and the components message, one a line, leaving out
     * blank ones.
     */
    public static String decorateDetailedStatusMessage(String mainMessage, String secondMessage, String componentsMessage,
                                                       ExecutionStatus executionStatus) {
        logger.debug("Detailed status message of a [{}] execution.", executionStatus);
        return Stream.of(mainMessage, secondMessage, componentsMessage).filter(StringUtils::isNotBlank)
                .collect(Collectors.joining("\n"));
    }

    public static String getNotStartedStatusMessage() {
        return "The compensation workflow has not started.";
    }

    /**
     * A succeeded result carries the task's deployment build numbers back as the changes it
     * deployed; any other result passes unchanged.
     */
    public static ExternalTaskResult setDeploymentChange(ExternalTaskInputs taskInputs, ExternalTaskResult result) {
        if (result.getExecutionStatus() == ExecutionStatus.SUCCEEDED) {
            result.setDeploymentChanges(taskInputs.getDeploymentBuildNumbers());
        }
        return result;
    }
}
