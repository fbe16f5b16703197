/*
 * Gathers the visual choices for a card template: a brand image, one Font, and a background given
 * as a color string, an image string or both. Both background fields can be set at once, and
 * nothing here decides which one is used.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateCustomization
{
    private String brandImage;
    private Font font;
    /**
     * Color kept as text; no format is checked here.
     */
    private String backgroundColor;
    private String backgroundImage;

    public TemplateCustomization()
    {
    }

    public String getBrandImage()
    {
        return brandImage;
    }

    public void setBrandImage(String brandImage)
    {
        this.brandImage = brandImage;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage)
    {
        this.backgroundImage = backgroundImage;
    }
}
