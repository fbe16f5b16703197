/*
 * Holds one phone entry: its number, a type string and a branch line. Type is a plain String, so
 * any value read from JSON is kept unchecked, even though PhoneType lists only MOBILE, WORK and
 * HOME.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Phone
{
    private String number;
    private String type;
    private String branchLine;

    public Phone()
    {
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getBranchLine()
    {
        return branchLine;
    }

    public void setBranchLine(String branchLine)
    {
        this.branchLine = branchLine;
    }
}
