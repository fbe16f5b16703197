/*
 * Pairs an event id with a card id, both strings, as one item of a Notification's contents list.
 * Jackson fills it through the setters and ignores unknown fields.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationContent
{
    private String eventId;
    private String cardId;

    public NotificationContent()
    {
    }

    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }

    public String getCardId()
    {
        return cardId;
    }

    public void setCardId(String cardId)
    {
        this.cardId = cardId;
    }
}
