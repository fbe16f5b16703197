package com.miviro.bink.models;

/**
 * Answer to an event invitation; toString() is the URL segment.
 */
public enum EventRSVP
{
    ACCEPT("accept");

    private final String value;

    EventRSVP(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Gives the lower-case value; name() still returns "ACCEPT".
        return value;
    }
}
