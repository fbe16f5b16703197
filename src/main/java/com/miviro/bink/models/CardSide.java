/*
 * The two sides of a card; toString gives front or back for the wire.
 */
package com.miviro.bink.models;

public enum CardSide
{
    FRONT("front"),
    BACK("back");

    private final String value;

    CardSide(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
