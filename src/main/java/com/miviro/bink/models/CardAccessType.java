/*
 * Two access levels. toString returns the lowercase wire value, so PUBLIC prints public.
 */
package com.miviro.bink.models;

public enum CardAccessType
{
    PRIVATE("private"),
    PUBLIC("public");

    private final String value;

    CardAccessType(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
