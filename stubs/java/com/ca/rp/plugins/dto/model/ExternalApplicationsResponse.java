// Stand-in for the release host's plugin DTO (its jar cannot be had): the imported applications, or
// why the import failed.
package com.ca.rp.plugins.dto.model;

import java.util.ArrayList;
import java.util.List;

public class ExternalApplicationsResponse {

    private boolean success = true;
    private String message;
    private String details;
    private List<ExternalApplication> applications = new ArrayList<>();

    public static ExternalApplicationsResponse createResponseForFailure(String message, String details) {
        ExternalApplicationsResponse response = new ExternalApplicationsResponse();
        response.success = false;
        response.message = message;
        response.details = details;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public List<ExternalApplication> getApplications() {
        return applications;
    }

    public void setApplications(List<ExternalApplication> applications) {
        this.applications = applications;
    }
}
