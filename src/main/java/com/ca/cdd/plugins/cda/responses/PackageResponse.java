/*
 * List response type whose data is a list of packages.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.CdaPackage;

import java.util.List;

public class PackageResponse extends BaseListResponse<List<CdaPackage>>{
}
