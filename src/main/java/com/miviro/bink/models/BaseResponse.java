/*
 * Generic envelope that Jackson fills in. Subclasses fix T, so the element type of contents is
 * known at parse time despite erasure.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Server envelope: {"status":200,"count":N,"contents":[...]} or {"status":code,"error":{"message":"..."}}.
 * Status -1 marks a client-side (network) error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse<T>
{
    private int status;
    private int count;
    /**
     * Stays null on a success envelope, while count and contents keep 0 and null on an error
     * envelope.
     */
    private ResponseError error;
    /**
     * A raw BaseResponse has no concrete T, so Jackson would parse each element as a map rather
     * than a model.
     */
    private List<T> contents;

    public BaseResponse()
    {
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public ResponseError getError()
    {
        return error;
    }

    public void setError(ResponseError error)
    {
        this.error = error;
    }

    public List<T> getContents()
    {
        return contents;
    }

    public void setContents(List<T> contents)
    {
        this.contents = contents;
    }
}
