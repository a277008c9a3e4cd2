// Stand-in for the release host's plugin DTO (its jar cannot be had): the values of a dynamic-values lookup.
package com.ca.rp.plugins.dto.model;

import java.util.List;

public class DynamicValuesOutput {

    private List<SerializablePair> values;
    private int numOfResults;

    public List<SerializablePair> getValues() {
        return values;
    }

    public void setValues(List<SerializablePair> values) {
        this.values = values;
    }

    public int getNumOfResults() {
        return numOfResults;
    }

    public void setNumOfResults(int numOfResults) {
        this.numOfResults = numOfResults;
    }
}
