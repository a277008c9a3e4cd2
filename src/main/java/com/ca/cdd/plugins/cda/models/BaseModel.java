package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An object of the server with its id and name. Two models with the same id are equal, so
 * distinct() keeps one of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseModel {

    private long id;
    private String name;

    public BaseModel() {
    }

    public BaseModel(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BaseModel && ((BaseModel) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
