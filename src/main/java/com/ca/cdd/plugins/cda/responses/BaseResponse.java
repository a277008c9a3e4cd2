package com.ca.cdd.plugins.cda.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A parsed answer of the server with the HTTP status it came with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

    @JsonIgnore
    private int statusCode;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Any status outside 200 and 201 is an error.
     */
    public boolean hasError() {
        return statusCode != 200 && statusCode != 201;
    }

    public String buildErrorMessage() {
        return String.format("The server answered with HTTP status [%d].", statusCode);
    }
}
