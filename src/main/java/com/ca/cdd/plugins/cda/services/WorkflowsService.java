/*
 * Single-method contract that maps external task inputs to an external task result.
 */
package com.ca.cdd.plugins.cda.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

public interface WorkflowsService {

    ExternalTaskResult tryExecuteOrGetTaskStatus(ExternalTaskInputs externalTaskInputs);

}
