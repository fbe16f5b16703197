/*
 * Collects the profile a social network returns at sign-in, from names and contact details to
 * locale and avatar address. Every field starts null and is set only through its setter. No field
 * depends on another, and none is checked. When Jackson fills it, keys it does not know are
 * skipped.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Profile read from a social network (not a server envelope).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialNetworkUserResponse
{
    /**
     * Network name kept as free text rather than as a SocialLogin constant, so no value is
     * rejected.
     */
    private String socialNetwork;
    private String profileURL;
    /**
     * Full name kept apart from firstName and lastName. Nothing here derives one from the others,
     * so the three can disagree.
     */
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String userName;
    /**
     * Kept as text and not parsed here.
     */
    private String birthday;
    private String gender;
    /**
     * Boxed Integer, so an absent timezone stays null rather than reading as 0.
     */
    private Integer timezone;
    private String locale;
    /**
     * Avatar address from the network. User has its own socialAvatarUrl field, and nothing here
     * copies one into the other.
     */
    private String avatarURL;

    public SocialNetworkUserResponse()
    {
    }

    public String getSocialNetwork()
    {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork)
    {
        this.socialNetwork = socialNetwork;
    }

    public String getProfileURL()
    {
        return profileURL;
    }

    public void setProfileURL(String profileURL)
    {
        this.profileURL = profileURL;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public Integer getTimezone()
    {
        return timezone;
    }

    public void setTimezone(Integer timezone)
    {
        this.timezone = timezone;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public String getAvatarURL()
    {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL)
    {
        this.avatarURL = avatarURL;
    }
}
