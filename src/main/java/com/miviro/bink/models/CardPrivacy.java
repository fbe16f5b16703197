/*
 * Maps each state to its lowercase wire value, which toString returns instead of the constant
 * name.
 */
package com.miviro.bink.models;

/**
 * Status of the "request_card" permission.
 */
public enum CardPrivacy
{
    ALLOW("allow"),
    NOTIFY("notify"),
    RESTRICT("restrict");

    private final String value;

    CardPrivacy(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
