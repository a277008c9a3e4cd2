// Stand-in for the shared plugin library (its jar cannot be had): an input that a call needs is
// missing; the message names it.
package com.ca.cdd.plugins.shared.exceptions;

public class PluginMissingInputException extends GenericPluginException {

    public PluginMissingInputException(String message) {
        super(message);
    }
}
