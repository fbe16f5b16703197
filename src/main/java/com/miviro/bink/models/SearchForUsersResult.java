/*
 * Holds one user found by a search: a string id, a Name, a username and an avatar. Unlike User,
 * which maps its userId field to the JSON key id through annotated accessors, this class names its
 * field id, so Jackson maps it without any annotation.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchForUsersResult
{
    private String id;
    private Name name;
    private String username;
    private String avatar;

    public SearchForUsersResult()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Name getName()
    {
        return name;
    }

    public void setName(Name name)
    {
        this.name = name;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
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
