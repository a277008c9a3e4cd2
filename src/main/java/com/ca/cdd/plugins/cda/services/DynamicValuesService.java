package com.ca.cdd.plugins.cda.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

/**
 * Lookups that fill dynamic field values. Each is given a name filter and the maximum number of
 * results, and any failure surfaces as a checked Exception.
 */
public interface DynamicValuesService
{
    DynamicValuesOutput getGeneralWorkflows(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

    DynamicValuesOutput getDynamicProperties(final DynamicValuesInput dynamicValuesInput, String applicationName, String workflowName,
                                             String packageName, String filter, int maxResult) throws Exception;

    DynamicValuesOutput getApplications(final DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

    DynamicValuesOutput getApplicationWorkflows(final DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

    DynamicValuesOutput getApplicationPackages(final DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

    DynamicValuesOutput getFolders(final DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

    DynamicValuesOutput getApplicationProfiles(final DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;
}
