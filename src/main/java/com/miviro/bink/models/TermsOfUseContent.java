/*
 * Holds a single term string. The HTML is stored exactly as received and is neither parsed nor
 * changed here.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Element of TermsOfUseResponse; term holds HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TermsOfUseContent
{
    private String term;

    public TermsOfUseContent()
    {
    }

    public String getTerm()
    {
        return term;
    }

    public void setTerm(String term)
    {
        this.term = term;
    }
}
