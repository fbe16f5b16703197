/*
 * Models a user account. Jackson reads and writes it as JSON, and through Serializable it is
 * stored inside a Session. Every field has a public getter and setter, so Jackson writes each one
 * of them whenever a User is turned into JSON.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable
{
    /**
     * Changing this value makes Session data already written with this class unreadable by Java
     * deserialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Named userId in Java but mapped to the JSON key id through the annotated accessors below.
     */
    private String userId;
    private String username;
    private String password;
    private String email;
    /**
     * Holds a SocialLogin constant name, such as BINK or FACEBOOK, as a plain string; nothing
     * enforces the enum.
     */
    private String sign;
    private Name name;
    private String birthday;
    private String avatar;
    private String avatarAbsolutePath;
    private String socialAvatarUrl;
    /**
     * Primitive boolean, so a missing enabled key reads as false.
     */
    private boolean enabled;

    public User()
    {
    }

    /**
     * Annotating both accessors makes id the key in both directions, so the name userId never
     * appears in the JSON.
     */
    @JsonProperty("id")
    public String getUserId()
    {
        return userId;
    }

    @JsonProperty("id")
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getSign()
    {
        return sign;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    public Name getName()
    {
        return name;
    }

    public void setName(Name name)
    {
        this.name = name;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getAvatarAbsolutePath()
    {
        return avatarAbsolutePath;
    }

    public void setAvatarAbsolutePath(String avatarAbsolutePath)
    {
        this.avatarAbsolutePath = avatarAbsolutePath;
    }

    public String getSocialAvatarUrl()
    {
        return socialAvatarUrl;
    }

    public void setSocialAvatarUrl(String socialAvatarUrl)
    {
        this.socialAvatarUrl = socialAvatarUrl;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
