/*
 * List response type whose data is a list of profiles.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.Profile;

import java.util.List;

public class ProfileResponse extends BaseListResponse<List<Profile>>{
}
