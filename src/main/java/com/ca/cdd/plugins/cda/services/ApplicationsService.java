/*
 * Contract that turns an application source's input into a response listing external applications.
 */
package com.ca.cdd.plugins.cda.services;

import com.ca.rp.plugins.dto.model.ExternalApplicationSourceInput;
import com.ca.rp.plugins.dto.model.ExternalApplicationsResponse;

public interface ApplicationsService
{

    ExternalApplicationsResponse getApplications(ExternalApplicationSourceInput externalApplicationSourceInput);

}
