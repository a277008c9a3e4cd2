package com.ca.cdd.plugins.cda.models;

import com.ca.cdd.plugins.cda.responses.ComponentResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A package of an application and the components it holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CdaPackage extends DetailModel {

    private ComponentResponse components;

    public ComponentResponse getComponents() {
        return components;
    }

    public void setComponents(ComponentResponse components) {
        this.components = components;
    }
}
