// Stand-in for the shared plugin library (its jar cannot be had): rejects a malformed URL.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class URLValidator {

    public static void validateURL(String name, String url) {
        try {
            new URL(url).toURI();
        } catch (MalformedURLException | URISyntaxException e) {
            throw new GenericPluginException(String.format("Property [%s] is not a valid URL: [%s]", name, url));
        }
    }
}
