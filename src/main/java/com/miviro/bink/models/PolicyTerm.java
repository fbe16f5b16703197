/*
 * Carries one term slug. The one-argument constructor builds the outgoing body, and the empty
 * constructor and setters let Jackson read it back.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of PUT /users accepting a policy term.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyTerm
{
    private String termSlug;

    public PolicyTerm()
    {
    }

    public PolicyTerm(String termSlug)
    {
        this.termSlug = termSlug;
    }

    public String getTermSlug()
    {
        return termSlug;
    }

    public void setTermSlug(String termSlug)
    {
        this.termSlug = termSlug;
    }
}
