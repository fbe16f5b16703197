package com.miviro.bink.models;

/**
 * Site.type values; the server sends the constant names.
 */
public enum SiteType
{
    /**
     * Names must match the server's strings exactly, the underscore in GOOGLE_PLUS included.
     */
    TWITTER,
    FACEBOOK,
    LINKEDIN,
    GOOGLE_PLUS
}
