/*
 * Holds one card under the key card, as the create and request envelopes nest it.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Element of CreateCardResponse and RequestCardResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardWrapper
{
    /**
     * Null when an element lacks the card key.
     */
    private Card card;

    public CardWrapper()
    {
    }

    public Card getCard()
    {
        return card;
    }

    public void setCard(Card card)
    {
        this.card = card;
    }
}
