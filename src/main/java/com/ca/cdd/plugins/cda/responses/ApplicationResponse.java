/*
 * List response type whose data is a list of applications.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.Application;

import java.util.List;

public class ApplicationResponse extends BaseListResponse<List<Application>>
{
}
