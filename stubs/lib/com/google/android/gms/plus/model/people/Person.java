// Stand-in for Google Play services' Plus Person: the signed-in user's profile, built from the
// "stub.google.profile" setting (see Plus). The image URL carries the "?sz=50" size suffix the real one has.
package com.google.android.gms.plus.model.people;

import java.util.Map;

public class Person
{
    private final Map<String, String> values;

    public Person(Map<String, String> values)
    {
        this.values = values;
    }

    public String getId()
    {
        return values.get("id");
    }

    public String getUrl()
    {
        return values.get("url");
    }

    public boolean hasDisplayName()
    {
        return getDisplayName() != null;
    }

    public String getDisplayName()
    {
        if (values.containsKey("name"))
        {
            return values.get("name");
        }
        return getName().hasGivenName() ? (getName().getGivenName() + (getName().hasFamilyName() ? " " + getName().getFamilyName() : "")) : null;
    }

    public boolean hasName()
    {
        return values.containsKey("givenName") || values.containsKey("familyName");
    }

    public Name getName()
    {
        return new Name();
    }

    public String getBirthday()
    {
        return values.get("birthday");
    }

    public int getGender()
    {
        String gender = values.get("gender");
        return "female".equals(gender) ? 1 : "other".equals(gender) ? 2 : 0;
    }

    public boolean hasImage()
    {
        return values.get("avatarUrl") != null;
    }

    public Image getImage()
    {
        return new Image();
    }

    public class Name
    {
        public boolean hasGivenName()
        {
            return values.containsKey("givenName");
        }

        public String getGivenName()
        {
            return values.get("givenName");
        }

        public boolean hasFamilyName()
        {
            return values.containsKey("familyName");
        }

        public String getFamilyName()
        {
            return values.get("familyName");
        }
    }

    public class Image
    {
        public String getUrl()
        {
            String url = values.get("avatarUrl");
            return url + (url.contains("?") ? "&" : "?") + "sz=50";
        }
    }
}
