/*
 * Keeps the signed-in User together with a card count and whether the policy term was accepted.
 * Session and User both implement Serializable, so the whole object can go through Java
 * serialization; Jackson can also read it, ignoring unknown fields.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The signed-in user, kept on the device between launches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session implements Serializable
{
    /**
     * Changing this value makes sessions already serialized with this class fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private User user;
    private int cardCount;
    private boolean acceptPolicyTerm;

    public Session()
    {
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public int getCardCount()
    {
        return cardCount;
    }

    public void setCardCount(int cardCount)
    {
        this.cardCount = cardCount;
    }

    public boolean isAcceptPolicyTerm()
    {
        return acceptPolicyTerm;
    }

    public void setAcceptPolicyTerm(boolean acceptPolicyTerm)
    {
        this.acceptPolicyTerm = acceptPolicyTerm;
    }
}
