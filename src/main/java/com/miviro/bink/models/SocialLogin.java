package com.miviro.bink.models;

/**
 * How a user signs in; the constant name is sent as User.sign.
 */
public enum SocialLogin
{
    /**
     * Renaming a constant changes the value sent as User.sign.
     */
    BINK,
    FACEBOOK,
    GOOGLE_PLUS
}
