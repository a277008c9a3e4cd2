package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An application of the server and the folder it is kept in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Application extends DetailModel {

    private Folder folder;

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }
}
