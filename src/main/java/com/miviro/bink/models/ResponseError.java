/*
 * Keeps only the message. Every other field of the error object is dropped, because unknown
 * properties are ignored.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "error" object of an error envelope.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseError
{
    private String message;

    public ResponseError()
    {
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
