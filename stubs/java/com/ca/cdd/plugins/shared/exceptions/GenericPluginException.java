// Stand-in for the shared plugin library (its jar cannot be had): a plugin failure whose message is
// shown to the user.
package com.ca.cdd.plugins.shared.exceptions;

public class GenericPluginException extends RuntimeException {

    public GenericPluginException(String message) {
        super(message);
    }
}
