/*
 * Wraps a list of CardContent under the key cardContents, as the payload type of
 * TemplateContentResponse. The list stays null when the key is absent.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateContent
{
    private List<CardContent> cardContents;

    public TemplateContent()
    {
    }

    public List<CardContent> getCardContents()
    {
        return cardContents;
    }

    public void setCardContents(List<CardContent> cardContents)
    {
        this.cardContents = cardContents;
    }
}
