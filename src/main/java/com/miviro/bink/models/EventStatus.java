package com.miviro.bink.models;

/**
 * Guest status; toString() is the value the server uses.
 */
public enum EventStatus
{
    ACCEPT("accept"),
    INVITE("invite"),
    DECLINE("decline");

    private final String value;

    EventStatus(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Gives the lower-case value; name() still returns the constant.
        return value;
    }
}
