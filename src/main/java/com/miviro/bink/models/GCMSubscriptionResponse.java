/*
 * Fixes the envelope's element type to GCMSubscription.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMSubscriptionResponse extends BaseResponse<GCMSubscription>
{
}
