/*
 * Describes one thumbnail image by a file id, an access string and a side string, all unchecked
 * text. Jackson fills it through the empty constructor and the setters, skipping unknown fields.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Thumb
{
    private String fileId;
    private String access;
    private String side;

    public Thumb()
    {
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getAccess()
    {
        return access;
    }

    public void setAccess(String access)
    {
        this.access = access;
    }

    public String getSide()
    {
        return side;
    }

    public void setSide(String side)
    {
        this.side = side;
    }
}
