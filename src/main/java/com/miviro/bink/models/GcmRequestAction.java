/*
 * Subscribe and unsubscribe actions; toString gives the lowercase wire value.
 */
package com.miviro.bink.models;

public enum GcmRequestAction
{
    SUBSCRIBE("subscribe"),
    UNSUBSCRIBE("unsubscribe");

    private final String value;

    GcmRequestAction(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
