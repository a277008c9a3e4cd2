// Stand-in for the shared plugin library (its jar cannot be had): the plugin's settings, read from
// the system properties (java -Dkey=value).
package com.ca.cdd.plugins.shared.utils;

public class PropertyUtils {

    private static final PropertyUtils INSTANCE = new PropertyUtils();

    public static PropertyUtils getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
