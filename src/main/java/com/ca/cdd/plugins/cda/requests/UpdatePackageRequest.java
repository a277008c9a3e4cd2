/*
 * Request body holding one Prompt of overrides, which stays null until the setter is called.
 */
package com.ca.cdd.plugins.cda.requests;

import com.ca.cdd.plugins.cda.models.Prompt;

public class UpdatePackageRequest
{

    private Prompt overrides;

    public UpdatePackageRequest()
    {
        //Default Constructor
    }

    public Prompt getOverrides()
    {
        return overrides;
    }

    public void setOverrides(Prompt overrides)
    {
        this.overrides = overrides;
    }
}
