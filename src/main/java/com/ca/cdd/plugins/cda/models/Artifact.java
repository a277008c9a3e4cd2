/*
 * Artifact name and source bound to JSON: fields the class lacks are skipped on reading, and null
 * fields are left out on writing.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Artifact {
    private String name;
    /**
     * Maps the JSON key artifact_source to this field; without it Jackson would expect
     * artifactSource.
     */
    @JsonProperty("artifact_source")
    private String artifactSource;

    public Artifact() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtifactSource() {
        return this.artifactSource;
    }

    public void setArtifactSource(String artifactSource) {
        this.artifactSource = artifactSource;
    }
}
