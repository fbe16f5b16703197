/*
 * Jackson bean carrying the endpoint returned for a push subscription.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMSubscription
{
    private String endpointArn;

    public GCMSubscription()
    {
    }

    public String getEndpointArn()
    {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn)
    {
        this.endpointArn = endpointArn;
    }
}
