/*
 * Pairs a component with an Artifact for JSON, accepting the component either as a bare name or as
 * any other value; null fields are not written.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Component {

    private Object component;
    private Artifact artifact;

    public Component() {
    }

    public Object getComponent() {
        return this.component;
    }

    public void setComponent(Object component) {
        // A plain string is wrapped in an object node, so "web" is stored and serialized as
        // {"name":"web"}; any other value, null included, is kept as given.
        if (component instanceof String) {
            ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
            objectNode.put("name", (String) component);
            this.component = objectNode;
        } else
            this.component = component;
    }

    public Artifact getArtifact() {
        return this.artifact;
    }

    public void setArtifact(Artifact artifact) {
        this.artifact = artifact;
    }
}
