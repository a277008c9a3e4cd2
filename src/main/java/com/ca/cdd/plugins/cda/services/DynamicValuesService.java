package com.ca.cdd.plugins.cda.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

/**
 * Lookups that fill dynamic field values. Each is given the component type and an instance or row
 * index, and any failure surfaces as a checked Exception.
 */
public interface DynamicValuesService
{
    DynamicValuesOutput getGeneralWorkflows(DynamicValuesInput dynamicValuesInput, String componentType, int componentInstance) throws Exception;

    DynamicValuesOutput getDynamicProperties(final DynamicValuesInput dynamicValuesInput, String componentType, String application, String profile,
                                             String environment, int componentInstance) throws Exception;

    DynamicValuesOutput getApplications(final DynamicValuesInput dynamicValuesInput, String componentType, int componentInstance) throws Exception;

    DynamicValuesOutput getApplicationWorkflows(final DynamicValuesInput dynamicValuesInput, String componentType, int rowInstance) throws Exception;

    DynamicValuesOutput getApplicationPackages(final DynamicValuesInput dynamicValuesInput, String componentType, int rowInstance) throws Exception;

    DynamicValuesOutput getFolders(final DynamicValuesInput dynamicValuesInput, String componentType, int rowInstance) throws Exception;

    DynamicValuesOutput getApplicationProfiles(final DynamicValuesInput dynamicValuesInput, String componentType, int rowInstance) throws Exception;
}
