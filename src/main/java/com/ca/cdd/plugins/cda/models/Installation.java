package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The installation of one component by an execution; its state is "InProgress" while it runs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Installation extends BaseModel {

    private BaseModel component;
    private String state;

    public BaseModel getComponent() {
        return component;
    }

    public void setComponent(BaseModel component) {
        this.component = component;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
