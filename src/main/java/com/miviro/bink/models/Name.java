/*
 * Jackson bean for a person's name in two parts. It is also Serializable, so it can be stored
 * through Java serialization.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Name implements Serializable
{
    /**
     * A fixed version id keeps serialized forms readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String givenName;
    private String familyName;

    public Name()
    {
    }

    /**
     * Convenience constructor; Jackson uses the empty one and then the setters.
     */
    public Name(String givenName, String familyName)
    {
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getGivenName()
    {
        return givenName;
    }

    public void setGivenName(String givenName)
    {
        this.givenName = givenName;
    }

    public String getFamilyName()
    {
        return familyName;
    }

    public void setFamilyName(String familyName)
    {
        this.familyName = familyName;
    }
}
