// Stand-in for the release host's plugin DTO (its jar cannot be had): one key and value, as in a
// dynamic-values list or the plugin service context.
package com.ca.rp.plugins.dto.model;

import java.io.Serializable;

public class SerializablePair implements Serializable {

    private Serializable key;
    private Serializable value;

    public SerializablePair() {
    }

    public SerializablePair(Serializable key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public Serializable getKey() {
        return key;
    }

    public void setKey(Serializable key) {
        this.key = key;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }
}
