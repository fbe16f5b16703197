package com.miviro.bink.models;

/**
 * Phone.type values; the constant name is stored.
 */
public enum PhoneType
{
    /**
     * Renaming a constant changes the stored string and orphans existing values.
     */
    MOBILE,
    WORK,
    HOME
}
