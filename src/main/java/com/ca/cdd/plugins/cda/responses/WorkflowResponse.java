/*
 * List response type whose data is a list of workflows.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.Workflow;

import java.util.List;

public class WorkflowResponse extends BaseListResponse<List<Workflow>>{
}
