package com.ca.cdd.plugins.cda.models;

import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Dynamic property values of an application, package, workflow and of each component, keyed like
 * "/name". Empty maps are left out of the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Prompt {

    @JsonProperty("application")
    private HashMap<String, Object> promptApplication = new HashMap<>();

    @JsonProperty("package")
    private HashMap<String, Object> promptPackage = new HashMap<>();

    @JsonProperty("workflow")
    private HashMap<String, Object> promptWorkflow = new HashMap<>();

    @JsonProperty("components")
    private HashMap<String, HashMap<String, Object>> promptComponents = new HashMap<>();

    public void setPromptComponents(HashMap<String, HashMap<String, Object>> promptComponents) {
        this.promptComponents = promptComponents;
    }

    /**
     * Takes a full name as the dynamic-property list writes it: "application/x" sets "/x" of the
     * application, "component/web/x" sets "/x" of the component "web".
     */
    public void addOverride(String fullName, Object value) {
        String owner = StringUtils.substringBefore(fullName, "/");
        String key = "/" + StringUtils.substringAfter(fullName, "/");
        switch (owner) {
            case "application":
                promptApplication.put(key, value);
                break;
            case "package":
                promptPackage.put(key, value);
                break;
            case "workflow":
                promptWorkflow.put(key, value);
                break;
            case "component":
                String component = StringUtils.substringBetween(key, "/");
                promptComponents.computeIfAbsent(component, name -> new HashMap<>())
                        .put(StringUtils.removeStart(key, "/" + component), value);
                break;
            default:
                throw new GenericPluginException(String.format("Unknown dynamic property [%s].", fullName));
        }
    }
}
