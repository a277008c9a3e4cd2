/*
 * No field has a default value, so any of the four maps is null when its key is missing from the
 * body.
 */
package com.ca.cdd.plugins.cda.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * The dynamic properties of a workflow, its application, a package and their components, each
 * keyed like "/name".
 */
public class PromptResponse extends BaseResponse {

    @JsonProperty("application")
    private HashMap<String, Object> promptApplication;

    @JsonProperty("package")
    private HashMap<String, Object> promptPackage;

    @JsonProperty("workflow")
    private HashMap<String, Object> promptWorkflow;

    /**
     * One inner map per component name, such as "web", each holding that component's properties
     * keyed like "/port".
     */
    @JsonProperty("components")
    private HashMap<String, HashMap<String, Object>> promptComponents;

    public HashMap<String, Object> getPromptApplication() {
        return promptApplication;
    }

    public HashMap<String, Object> getPromptPackage() {
        return promptPackage;
    }

    public HashMap<String, Object> getPromptWorkflow() {
        return promptWorkflow;
    }

    public HashMap<String, HashMap<String, Object>> getPromptComponents() {
        return promptComponents;
    }
}
