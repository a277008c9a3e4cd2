/*
 * Adds a description and an archived flag to the id and name of BaseModel, while equality still
 * depends on the id alone. archived defaults to false, so a body without that field counts as
 * unarchived and UtilsCommon.unarchivedData keeps it.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A model with a description that can be archived.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailModel extends BaseModel {

    private String description;
    private boolean archived;

    public DetailModel() {
    }

    public DetailModel(long id, String name, String description) {
        super(id, name);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
