/*
 * Holds the JSON error body of the server: a code, an error text, and details of any JSON shape
 * kept as a plain Object; unknown keys are skipped while reading.
 */
package com.ca.cdd.plugins.cda.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The JSON error body of the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CDAError {

    private String code;
    private String error;
    private Object details;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Object getDetails() {
        return details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }
}
