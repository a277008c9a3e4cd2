package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A workflow; its application is null for a general workflow.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Workflow extends DetailModel {

    private Application application;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
