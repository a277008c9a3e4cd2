// Stand-in for the release host's plugin DTO (its jar cannot be had): what the host sends to a
// dynamic-values lookup. An absent service context is empty.
package com.ca.rp.plugins.dto.model;

import java.util.HashMap;
import java.util.Map;

public class DynamicValuesInput {

    private Map<String, String> endPointProperties;
    private Map<String, SerializablePair> pluginServiceContext = new HashMap<>();

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, SerializablePair> getPluginServiceContext() {
        return pluginServiceContext;
    }

    public void setPluginServiceContext(Map<String, SerializablePair> pluginServiceContext) {
        this.pluginServiceContext = pluginServiceContext;
    }
}
