// Stand-in for the release host's plugin DTO (its jar cannot be had): what the host sends to a connectivity test.
package com.ca.rp.plugins.dto.model;

import java.util.Map;

public class ConnectivityInput {

    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }
}
