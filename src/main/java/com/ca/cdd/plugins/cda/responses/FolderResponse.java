/*
 * List response type whose data is a list of folders.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.Folder;

import java.util.List;

public class FolderResponse extends BaseListResponse<List<Folder>>{
}
