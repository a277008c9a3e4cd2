/*
 * Unchecked exception holding only a message; no cause is attached.
 */
package com.ca.cdd.plugins.cda.exception;

public class CDAPluginException extends RuntimeException
{
    public CDAPluginException(String message)
    {
        super(message);
    }

}
