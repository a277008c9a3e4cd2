/*
 * List response whose data is a list of application components.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.ApplicationComponent;

import java.util.List;

public class ApplicationComponentsResponse extends BaseListResponse<List<ApplicationComponent>> {
}
