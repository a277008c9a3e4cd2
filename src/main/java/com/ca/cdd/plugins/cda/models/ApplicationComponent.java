/*
 * Component entry read from JSON; unknown fields are ignored, and all data and behaviour come from
 * DetailModel.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationComponent extends DetailModel {

    public ApplicationComponent() {
    }

    public ApplicationComponent(long id, String name, String description) {
        super(id, name, description);
    }
}
