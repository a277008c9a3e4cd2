/*
 * List response of detail models that starts with status code 200 preset.
 */
package com.ca.cdd.plugins.cda.responses;

import com.ca.cdd.plugins.cda.models.DetailModel;

import java.util.List;

public class ComponentResponse extends BaseListResponse<List<DetailModel>>{

    public ComponentResponse()
    {
        setStatusCode(200 );
    }
}
