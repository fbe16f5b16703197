// Stand-in for SimpleFacebook's Profile entity, built from the "stub.facebook.profile" setting (see SimpleFacebook).
package com.sromku.simple.fb.entities;

import java.util.Map;

public class Profile
{
    private final Map<String, String> values;

    public Profile(Map<String, String> values)
    {
        this.values = values;
    }

    public String getId()
    {
        return values.get("id");
    }

    public String getLink()
    {
        return values.get("url");
    }

    public String getName()
    {
        if (values.containsKey("name") || !values.containsKey("givenName"))
        {
            return values.get("name");
        }
        return getFirstName() + (values.containsKey("familyName") ? " " + getLastName() : "");
    }

    public String getFirstName()
    {
        return values.get("givenName");
    }

    public String getLastName()
    {
        return values.get("familyName");
    }

    public String getEmail()
    {
        return values.get("email");
    }

    public String getBirthday()
    {
        return values.get("birthday");
    }

    public String getGender()
    {
        return values.get("gender");
    }

    public Integer getTimeZone()
    {
        String timezone = values.get("timezone");
        return timezone == null ? null : Integer.valueOf(timezone);
    }

    public String getLocale()
    {
        return values.get("locale");
    }
}
