/*
 * Read with unknown keys skipped; the environment it targets is nested as an Environment, which
 * keeps only an id and a name.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A deployment profile, which deploys to one environment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile extends DetailModel {

    private Environment environment;

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
