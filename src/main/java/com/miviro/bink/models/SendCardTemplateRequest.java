/*
 * Wraps a single Template under the key template. Callers build it with the one-argument
 * constructor, and Jackson reads it with the empty constructor and the setter.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of PUT /cards/{id}/template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SendCardTemplateRequest
{
    private Template template;

    public SendCardTemplateRequest()
    {
    }

    public SendCardTemplateRequest(Template template)
    {
        this.template = template;
    }

    public Template getTemplate()
    {
        return template;
    }

    public void setTemplate(Template template)
    {
        this.template = template;
    }
}
