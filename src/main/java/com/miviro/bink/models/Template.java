/*
 * Describes a card template: its id, a thumbnail string, customization permissions as strings, the
 * fonts it offers and its preset CardContent items. The setters store the lists they are given, so
 * a caller still holding a list sees later changes to it. Any list may be null when the JSON
 * leaves it out.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Template
{
    private String id;
    private String thumb;
    /**
     * Plain strings, not Permission objects; no check limits them to known values.
     */
    private List<String> customizePermissions;
    private List<Font> fonts;
    private List<CardContent> contents;

    public Template()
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

    public String getThumb()
    {
        return thumb;
    }

    public void setThumb(String thumb)
    {
        this.thumb = thumb;
    }

    public List<String> getCustomizePermissions()
    {
        return customizePermissions;
    }

    public void setCustomizePermissions(List<String> customizePermissions)
    {
        this.customizePermissions = customizePermissions;
    }

    public List<Font> getFonts()
    {
        return fonts;
    }

    public void setFonts(List<Font> fonts)
    {
        this.fonts = fonts;
    }

    public List<CardContent> getContents()
    {
        return contents;
    }

    public void setContents(List<CardContent> contents)
    {
        this.contents = contents;
    }
}
