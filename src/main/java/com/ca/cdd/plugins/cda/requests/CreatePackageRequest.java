/*
 * Jackson writes it through its getters, so every field reaches the JSON under its own name,
 * except customType, which has a JsonProperty.
 */
package com.ca.cdd.plugins.cda.requests;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Body of a package creation: the package's name, application, folder, type, components with their
 * artifacts and dynamic property values. Null fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreatePackageRequest {

    private String application;
    private String name;
    private String folder;

    /**
     * Written as custom_type in the JSON, not as customType.
     */
    @JsonProperty("custom_type")
    private String customType;

    /**
     * Typed as Object[], so each entry is written in the JSON shape of its own class; NON_NULL
     * tests only the field, so null entries inside the array are still written.
     */
    private Object[] components;
    /**
     * Sent as string-to-string pairs; an empty map is still written as {}, because only a null
     * field is left out.
     */
    private Map<String, String> dynamic;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public Object[] getComponents() {
        return components;
    }

    public void setComponents(Object[] components) {
        this.components = components;
    }

    public Map<String, String> getDynamic() {
        return dynamic;
    }

    public void setDynamic(Map<String, String> dynamic) {
        this.dynamic = dynamic;
    }
}
