package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Objects;

/**
 * Array holder whose accessors copy, so outside changes never reach the stored array.
 */
public class ArtifactRequestModel {

    @JsonProperty("Artifacts")
    private ArtifactModel[] artifacts;

    public ArtifactRequestModel() {
    }

    /**
     * Shallow clone: the array is new but its elements are shared. No array gives an empty one.
     */
    public ArtifactModel[] getArtifacts() {
        return artifacts == null ? new ArtifactModel[0] : artifacts.clone();
    }

    /**
     * A null argument leaves the current array unchanged.
     */
    public void setArtifacts(ArtifactModel[] artifacts) {
        if (Objects.nonNull(artifacts))
            this.artifacts = Arrays.copyOf(artifacts, artifacts.length);
    }
}
