/*
 * Wraps a single shared Jackson ObjectMapper for reading and writing models. It turns Jackson's
 * checked processing failures into CDAPluginException, carrying the parser's own message. It also
 * maps server components and environments to the host's external types by turning their numeric
 * ids into decimal strings.
 */
package com.ca.cdd.plugins.cda.utils;

import com.ca.cdd.plugins.cda.exception.CDAPluginException;
import com.ca.cdd.plugins.cda.models.ApplicationComponent;
import com.ca.cdd.plugins.cda.models.Environment;
import com.ca.rp.plugins.dto.model.ExternalApplication;
import com.ca.rp.plugins.dto.model.ExternalEnvironment;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON to and from models, and server models to the host's models.
 */
public class ModelConvert {

    /**
     * Built once and used by every call. Unknown properties are skipped here for all types, so
     * even classes without an ignoreUnknown annotation can read bodies that have extra keys.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String writeString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new CDAPluginException(String.format("Cannot write JSON: [%s]", e.getOriginalMessage()));
        }
    }

    public static <T> T readFrom(Class<T> type, String json) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new CDAPluginException(String.format("Cannot read JSON: [%s]", e.getOriginalMessage()));
        }
    }

    /**
     * The external application's id is the component's id as a decimal string.
     */
    public static ExternalApplication toExternalApplication(ApplicationComponent component) {
        return new ExternalApplication(String.valueOf(component.getId()), component.getName());
    }

    /**
     * An environment with id 3001 and name QA becomes an ExternalEnvironment with id "3001" and
     * name QA.
     */
    public static ExternalEnvironment toExternalEnvironment(Environment environment) {
        return new ExternalEnvironment(String.valueOf(environment.getId()), environment.getName());
    }
}
