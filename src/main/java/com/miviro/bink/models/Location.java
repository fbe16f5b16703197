/*
 * Jackson bean for a coordinate pair held as strings.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location
{
    /**
     * Strings, not numbers, so values pass through unchanged, for example into a maps URL.
     */
    private String latitude;
    private String longitude;

    public Location()
    {
    }

    /**
     * Convenience constructor; Jackson uses the empty one.
     */
    public Location(String latitude, String longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
}
