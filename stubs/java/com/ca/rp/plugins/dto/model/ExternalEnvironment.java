// Stand-in for the release host's plugin DTO (its jar cannot be had): one environment of an
// imported application.
package com.ca.rp.plugins.dto.model;

public class ExternalEnvironment {

    private String id;
    private String name;

    public ExternalEnvironment(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
