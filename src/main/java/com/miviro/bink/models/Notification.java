/*
 * Holds one notification read from JSON: a numeric id, a type, a message, the issuer's id and a
 * list of NotificationContent items. Jackson fills it through the empty constructor and the
 * setters. AcceptCardRequest puts the numeric id into the accept or refuse path.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown JSON fields are skipped, so extra server fields do not make the parse fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification
{
    /**
     * Primitive int, so a missing id reads as 0.
     */
    private int id;
    private String type;
    private String message;
    private String issuerId;
    private List<NotificationContent> contents;

    public Notification()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getIssuerId()
    {
        return issuerId;
    }

    public void setIssuerId(String issuerId)
    {
        this.issuerId = issuerId;
    }

    public List<NotificationContent> getContents()
    {
        return contents;
    }

    public void setContents(List<NotificationContent> contents)
    {
        this.contents = contents;
    }
}
