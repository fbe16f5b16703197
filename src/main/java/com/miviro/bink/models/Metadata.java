/*
 * Jackson bean for an uploaded file's metadata, holding only an access token.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Metadata of an uploaded file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Metadata
{
    /**
     * Null when the metadata object lacks the key.
     */
    private String accessToken;

    public Metadata()
    {
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }
}
