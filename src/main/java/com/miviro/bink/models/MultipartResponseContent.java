/*
 * Jackson bean for one uploaded file: its id and its metadata.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MultipartResponseContent
{
    private String id;
    /**
     * Nested Metadata object, null when the JSON has no metadata key.
     */
    private Metadata metadata;

    public MultipartResponseContent()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }

    public void setMetadata(Metadata metadata)
    {
        this.metadata = metadata;
    }
}
