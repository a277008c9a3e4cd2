/*
 * Holds a component name, artifact source and artifact name as one JSON entry, and
 * ArtifactRequestModel keeps an array of these under the key Artifacts. Unknown keys are ignored
 * when reading, and null fields are omitted when writing.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ArtifactModel {

    /**
     * The JSON keys are capitalized words with spaces, so each field needs an explicit name, and
     * renaming a Java field leaves its JSON key unchanged.
     */
    @JsonProperty("Component Name")
    private String componentName;

    @JsonProperty("Artifact Source")
    private String artifactSource;

    @JsonProperty("Artifact Name")
    private String artifactName;

    public ArtifactModel() {
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getArtifactSource() {
        return artifactSource;
    }

    public void setArtifactSource(String artifactSource) {
        this.artifactSource = artifactSource;
    }

    public String getArtifactName() {
        return artifactName;
    }

    public void setArtifactName(String artifactName) {
        this.artifactName = artifactName;
    }
}
