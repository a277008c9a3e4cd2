// Stand-in for the release host's plugin DTO (its jar cannot be had): one imported application and
// its environments.
package com.ca.rp.plugins.dto.model;

import java.util.List;

public class ExternalApplication {

    private String id;
    private String name;
    private List<ExternalEnvironment> environments;

    public ExternalApplication(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ExternalEnvironment> getEnvironments() {
        return environments;
    }

    public void setEnvironments(List<ExternalEnvironment> environments) {
        this.environments = environments;
    }
}
