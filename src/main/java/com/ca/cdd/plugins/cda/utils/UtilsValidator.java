/*
 * Static checks that run before plugin work and stop a bad request by throwing. Dynamic value
 * requests first have their endpoint map checked: it must be non-empty, have cdaUrl, username and
 * password, and cdaUrl must be a valid URL. The service context is checked only when the caller
 * asks for it. Further checks look for keys named in the context, for the required task
 * properties, and for the inputs needed to create a package.
 */
package com.ca.cdd.plugins.cda.utils;

import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.cdd.plugins.shared.validators.URLValidator;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilsValidator {

    private static final Logger logger = LoggerFactory.getLogger(UtilsValidator.class);

    public static void validateDynamicValuesInput(DynamicValuesInput dynamicValuesInput, boolean validateContext) {
        // Validate the endpoint
        validateEndpointProperties(dynamicValuesInput.getEndPointProperties());
        Map<String, SerializablePair> serviceContext =  dynamicValuesInput.getPluginServiceContext();
        // The endpoint is always checked first. An empty context counts as missing, the same as
        // null, but only when validateContext is true.
        if(validateContext && (serviceContext == null || serviceContext.isEmpty())){
            throw new PluginMissingInputException("serviceContext");
        }

    }
    public static void validateInputsInContext(DynamicValuesInput dynamicValuesInput, List<String> inputs) {

        for (String key : inputs) {
            // Each key must map to a pair whose key is not blank. The pair's value is never read.
            // This needs a non-null context map, which validateDynamicValuesInput with
            // validateContext true makes sure of. An empty inputs list checks nothing.
            if (dynamicValuesInput.getPluginServiceContext().get(key) == null || StringUtils.isBlank(dynamicValuesInput.getPluginServiceContext().get(key).getKey().toString())) {
                logger.error("Error: [{}] must be provided within context", key);
                throw new RuntimeException("'" + key + "' must be provided within context");
            }
        }

    }

    public static void validateMandatoryTaskProperties(Map<String, String> taskProperties) {
        validateMissingProperty(taskProperties, "application");
        validateMissingProperty(taskProperties, "workflow");
        validateMissingProperty(taskProperties, "deploymentProfile");
        //ensure that only one of the following options is configured; either provide a package or create a new package
        if (StringUtils.isNotBlank(taskProperties.get("package")) &&  "true".equalsIgnoreCase(taskProperties.get("createAPackage"))) {
            throw new GenericPluginException("You can configure only one of the following options; either provide a package or create a package.");
        }
    }


    public static void validateEndpointProperties(Map<String, String> endPointProperties){

        // A null map and an empty map are both reported as the whole map missing, before any
        // single key is checked.
        if(MapUtils.isEmpty(endPointProperties)){
            throw new PluginMissingInputException("endpointProperties");
        }
        PropertiesValidator.validateMissingProperty(endPointProperties, "cdaUrl");
        PropertiesValidator.validateMissingProperty(endPointProperties, "username");
        PropertiesValidator.validateMissingProperty(endPointProperties, "password");
        // The URL format is checked last, so a cdaUrl that is absent is reported as missing rather
        // than as an invalid URL.
        URLValidator.validateURL("cdaUrl", endPointProperties.get("cdaUrl"));

    }

    public static void validateAppSourceProperties(Map<String, String> appSourceProperties){

        if(MapUtils.isEmpty(appSourceProperties)){
            throw new PluginMissingInputException("appSourceProperties");
        }
        PropertiesValidator.validateMissingProperty(appSourceProperties, "application");
    }

    public static void validateCreatePackageInputs(Map<String, String> taskProperties){
        PropertiesValidator.validateMissingProperty(taskProperties, "packageNamePrefix");
        PropertiesValidator.validateMissingProperty(taskProperties, "packageType");
    }
    private static  void validateMissingProperty(final Map<String, String> props, final String propKey) {
        // This throws only when the key is present with a blank value. An absent key passes, so
        // validateMandatoryTaskProperties does not fail when, for example, "workflow" is absent.
        if(props.containsKey(propKey) && StringUtils.isBlank(props.get(propKey))){
            throw new PluginMissingInputException(String.format("Property [%s] is missing", propKey)) ;
        }
    }
}
