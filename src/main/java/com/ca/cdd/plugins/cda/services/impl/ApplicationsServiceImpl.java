/*
 * Imports a CDA application's components as CDD external applications. getApplications looks up
 * the application named in the source properties and keeps the first match.
 * getExternalApplications then loads that application's environments once and its components in
 * the given folder, converting each unarchived component and giving it its own converted
 * environments through injectEnvironments. Each REST call opens its own CdaRestEasy from the
 * cdaUrl endpoint property and closes it when that call returns. A CDAPluginException for a
 * missing application or an empty component list becomes a failure response, and other exceptions
 * propagate.
 */
package com.ca.cdd.plugins.cda.services.impl;

import com.ca.cdd.plugins.cda.clients.ApplicationClient;
import com.ca.cdd.plugins.cda.clients.ProfileClient;
import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.exception.CDAPluginException;
import com.ca.cdd.plugins.cda.models.Application;
import com.ca.cdd.plugins.cda.models.ApplicationComponent;
import com.ca.cdd.plugins.cda.models.Environment;
import com.ca.cdd.plugins.cda.services.ApplicationsService;
import com.ca.cdd.plugins.cda.utils.ModelConvert;
import com.ca.cdd.plugins.cda.utils.UtilsCommon;
import com.ca.rp.plugins.dto.model.ExternalApplication;
import com.ca.rp.plugins.dto.model.ExternalApplicationSourceInput;
import com.ca.rp.plugins.dto.model.ExternalApplicationsResponse;
import com.ca.rp.plugins.dto.model.ExternalEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Objects.nonNull;

public class ApplicationsServiceImpl implements ApplicationsService {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationsServiceImpl.class);

    @Override
    public ExternalApplicationsResponse getApplications(ExternalApplicationSourceInput externalApplicationSourceInput) {
        Map<String, String> endpointProperties = externalApplicationSourceInput.getEndPointProperties();
        Map<String, String> appSourceProperties = externalApplicationSourceInput.getApplicationSourceProperties();
        List<ExternalApplication> externalApplications = new ArrayList<>();
        ExternalApplicationsResponse response = new ExternalApplicationsResponse();
        try {
            final List<Application> applications;
            // The client is closed as soon as the lookup returns, and the later environment and
            // component calls each open a new one.
            try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
                applications = UtilsCommon.unarchivedData(
                        new ApplicationClient(cdaRestEasy)
                                .getApplications(endpointProperties, appSourceProperties.get("application"), 1)
                                .getData());
            }
            // Only the first application is used even if several come back; a null or empty list
            // is turned into an error here so that the catch below reports it.
            if (nonNull(applications) && !applications.isEmpty()) {
                logger.debug("Selected CDA Application Name: [{}], Id: [{}].", applications.get(0).getName(), applications.get(0).getId());
                externalApplications.addAll(getExternalApplications(endpointProperties, appSourceProperties.get("folder"), applications.get(0)));
            } else {
                String errorMsg = String.format("No CDA Application data found for input application name: [%s].", appSourceProperties.get("application"));
                logger.error(errorMsg);
                throw new CDAPluginException(errorMsg);
            }
        } catch (CDAPluginException ex) {
            return ExternalApplicationsResponse.createResponseForFailure("Not able to import applications", ex.getMessage());
        }
        // On every successful import the whole result list is serialized into the log at info
        // level.
        logger.info("Resultant External Applications:");
        logger.info(ModelConvert.writeString(externalApplications));
        response.setApplications(externalApplications);
        return response;
    }

    /**
     * Environments are fetched before the components and are applied to each of them. Archived
     * components are skipped one by one, so if every component is archived the result is an empty
     * list rather than an error; only a null or empty component list throws.
     */
    private List<ExternalApplication> getExternalApplications(Map<String, String> endpointProperties, String folder, Application application) {
        List<Environment> environments = getEnvironments(endpointProperties, application);
        List<ExternalApplication> externalApplications = new ArrayList<>();
        final List<ApplicationComponent> appComponents;
        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            appComponents = UtilsCommon.unarchivedData(
                    new ApplicationClient(cdaRestEasy)
                            .getApplicationComponents(endpointProperties, application.getId(), folder)
                            .getData());
        }
        if (nonNull(appComponents) && !appComponents.isEmpty()) {
            logger.debug("[{}] CDA Components found for input application: [{}] and folder: [{}].", appComponents.size(), application.getName(), folder);
            for (final ApplicationComponent component : appComponents) {
                if (component.isArchived()) {
                    logger.debug("Skip Archived CDA Component: [{}].", component.getName());
                    continue;
                }
                logger.debug("Decorate CDA Component as CDD Application: [{}]", component.getName());
                final ExternalApplication externalApplication = ModelConvert.toExternalApplication(component);
                injectEnvironments(environments, externalApplication);
                externalApplications.add(externalApplication);
            }
            return externalApplications;
        } else {
            String errorMsg = String.format("No CDA component data found for input application: [%s] and folder: [%s].", application.getName(), folder);
            logger.error(errorMsg);
            throw new CDAPluginException(errorMsg);
        }
    }

    /**
     * Removes duplicate environment names. The LinkedHashMap keeps each name at its first position
     * but holds the last environment seen for it, so [A id 1, B id 2, A id 3] becomes [A id 3, B
     * id 2]. The client's list is cleared and refilled in place, so it must be modifiable.
     */
    private List<Environment> getEnvironments(Map<String, String> endpointProperties, Application application) {
        List<Environment> environments;
        try (CdaRestEasy cdaRestEasy = new CdaRestEasy(endpointProperties.get("cdaUrl"))) {
            environments = new ProfileClient(cdaRestEasy).getEnvironments(endpointProperties, application.getName());
        }
        Map<String, Environment> map = new LinkedHashMap<>();
        for (final Environment env : environments) {
            logger.info("CDA application: [{}], Environment: [{}]", application.getName(), env.getName());
            map.put(env.getName(), env);
        }
        environments.clear();
        environments.addAll(map.values());
        return environments;
    }

    /**
     * Each external application gets freshly converted environments whose ids combine that
     * application's id with the environment id, so one CDA environment gets a different id under
     * each application.
     */
    private void injectEnvironments(List<Environment> environments, ExternalApplication externalApplication) {
        logger.info("Injecting environments in external application: [{}]", externalApplication.getName());
        List<ExternalEnvironment> externalEnvironments = new ArrayList<>();
        for (final Environment env : environments) {
            final ExternalEnvironment extEnv = ModelConvert.toExternalEnvironment(env);
            extEnv.setId(calculateExternalEnvId(externalApplication, env));
            externalEnvironments.add(extEnv);
        }
        externalApplication.setEnvironments(externalEnvironments);
    }

    /**
     * Joins the hex forms of the application id and the environment id with no separator. The
     * application id must be a decimal string, because Long.parseLong throws NumberFormatException
     * otherwise.
     */
    private String calculateExternalEnvId(ExternalApplication externalApplication, Environment env) {
        String appId = UtilsCommon.decimalToHex(Long.parseLong(externalApplication.getId()));
        String envId = UtilsCommon.decimalToHex(env.getId());
        return new StringBuilder(appId).append(envId).toString();
    }

}
