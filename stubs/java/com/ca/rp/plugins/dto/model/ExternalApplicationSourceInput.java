// Stand-in for the release host's plugin DTO (its jar cannot be had): what the host sends to import applications.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class ExternalApplicationSourceInput {

    private Map<String, String> endPointProperties;
    private Map<String, String> applicationSourceProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, String> getApplicationSourceProperties() {
        return applicationSourceProperties;
    }

    public void setApplicationSourceProperties(Map<String, String> applicationSourceProperties) {
        this.applicationSourceProperties = applicationSourceProperties;
    }
}
