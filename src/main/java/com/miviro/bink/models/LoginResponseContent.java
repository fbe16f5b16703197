/*
 * Jackson bean for a login result: the user, two tokens, a card count and the policy flag.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseContent
{
    private User user;
    /**
     * Both tokens are plain strings with no expiry data here.
     */
    private String accessToken;
    private String requestToken;
    /**
     * An int defaulting to 0 when the key is missing.
     */
    private int cardCount;
    /**
     * A boolean defaulting to false when the key is missing, so a missing flag reads as not
     * accepted.
     */
    private boolean acceptPolicyTerm;

    public LoginResponseContent()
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

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getRequestToken()
    {
        return requestToken;
    }

    public void setRequestToken(String requestToken)
    {
        this.requestToken = requestToken;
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
