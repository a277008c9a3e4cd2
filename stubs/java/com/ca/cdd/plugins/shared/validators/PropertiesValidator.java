// Stand-in for the shared plugin library (its jar cannot be had): rejects a missing or blank property.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PropertiesValidator {

    public static void validateMissingProperty(Map<String, String> properties, String key) {
        if (properties == null || StringUtils.isBlank(properties.get(key))) {
            throw new PluginMissingInputException(String.format("Property [%s] is missing", key));
        }
    }
}
