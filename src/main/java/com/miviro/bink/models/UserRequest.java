/*
 * Holds the editable profile fields: username, a Name, birthday and avatar, the same four fields
 * as UpdateUserResponseContent. The body has no id, email or password, so those cannot change
 * through it.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of PUT /users updating the profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRequest
{
    private String username;
    private Name name;
    private String birthday;
    private String avatar;

    public UserRequest()
    {
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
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
}
