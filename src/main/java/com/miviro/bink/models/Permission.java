/*
 * Pairs a permission type with its status, both free strings. The two-argument constructor builds
 * one directly, while the empty constructor and the setters let Jackson fill it from JSON,
 * skipping unknown fields.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Permission
{
    private String type;
    private String status;

    public Permission()
    {
    }

    public Permission(String type, String status)
    {
        this.type = type;
        this.status = status;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
