package com.ca.cdd.plugins.cda.responses;

/**
 * The package that the server created.
 */
public class CreatePackageResponse extends BaseResponse {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
