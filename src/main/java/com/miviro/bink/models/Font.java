/*
 * Jackson bean for a card font choice: name, title and colour.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Font
{
    private String name;
    private String title;
    /**
     * The colour is kept as text, with no parsing into a colour value here.
     */
    private String color;

    public Font()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getColor()
    {
        return color;
    }

    public void setColor(String color)
    {
        this.color = color;
    }
}
