package com.miviro.bink.models;

/**
 * Template parts a user may customize; the server sends the constant names.
 */
public enum CustomizePermission
{
    /**
     * Matched by constant name, so renaming a constant breaks parsing of the server value.
     */
    LOGO,
    BACKGROUND,
    BACKGROUND_COLOR,
    FONT
}
