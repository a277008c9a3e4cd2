// Stand-in for the release host's plugin DTO (its jar cannot be had): the answer of a connectivity test.
package com.ca.rp.plugins.dto.model;

public class ConnectivityResult {

    private boolean success;
    private String message;

    public ConnectivityResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
