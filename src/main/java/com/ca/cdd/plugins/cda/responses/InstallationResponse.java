/*
 * List response type whose data is a list of installations.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.Installation;

import java.util.List;

public class InstallationResponse extends BaseListResponse<List<Installation>> {
}
