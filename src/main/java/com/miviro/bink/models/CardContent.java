/*
 * Jackson bean for one piece of card content, tagged with a side and an access level.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CardContent
{
    /**
     * Held as a plain string rather than CardSide, so values such as front or back are not
     * checked.
     */
    private String side;
    /**
     * Also a string; CardAccessType's toString gives the matching private and public values.
     */
    private String access;
    private String value;

    public CardContent()
    {
    }

    public String getSide()
    {
        return side;
    }

    public void setSide(String side)
    {
        this.side = side;
    }

    public String getAccess()
    {
        return access;
    }

    public void setAccess(String access)
    {
        this.access = access;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
