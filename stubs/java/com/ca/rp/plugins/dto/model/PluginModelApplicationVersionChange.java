// Stand-in for the release host's plugin DTO (its jar cannot be had): a change (build number) of
// one application.
package com.ca.rp.plugins.dto.model;

public class PluginModelApplicationVersionChange implements PluginModelEntity {

    private String application;
    private String change;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }
}
