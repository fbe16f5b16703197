/*
 * Jackson bean for a business card: personal text fields, lists of contact details, a nested
 * company and template, thumbnails, permissions and flags. Lists stay null when the JSON omits
 * them, and booleans default to false.
 */
package com.miviro.bink.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown keys are ignored, so extra fields in a card object do not fail the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Card
{
    private String id;
    private String owner;
    private String ownerPicture;
    private String name;
    private String occupation;
    /**
     * Plain strings with no format check, unlike phones and sites, which are objects.
     */
    private List<String> emails;
    private List<Phone> phones;
    /**
     * The name is singular but the field holds a list, mapped from the JSON key address through
     * getAddress and setAddress.
     */
    private List<Address> address;
    private List<Site> sites;
    private Company company;
    private String additionalInfo;
    private String notes;
    /**
     * Nested Template, parsed by the same Jackson rules as this class.
     */
    private Template template;
    private List<Thumb> thumbs;
    /**
     * Stored exactly as received, with no format check.
     */
    private String accessKey;
    /**
     * A primitive boolean reads false when the key is missing, so a card without enabled is
     * treated as disabled.
     */
    private boolean enabled;
    /**
     * Permission list, null when the JSON has no permissions key.
     */
    private List<Permission> permissions;
    /**
     * Jackson derives the property names editionMode and usingOldTemplate from the is-getters.
     */
    private boolean editionMode;
    private boolean usingOldTemplate;

    /**
     * Jackson requires this no-argument constructor to create the card before it calls the
     * setters.
     */
    public Card()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getOwnerPicture()
    {
        return ownerPicture;
    }

    public void setOwnerPicture(String ownerPicture)
    {
        this.ownerPicture = ownerPicture;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOccupation()
    {
        return occupation;
    }

    public void setOccupation(String occupation)
    {
        this.occupation = occupation;
    }

    public List<String> getEmails()
    {
        return emails;
    }

    public void setEmails(List<String> emails)
    {
        this.emails = emails;
    }

    public List<Phone> getPhones()
    {
        return phones;
    }

    public void setPhones(List<Phone> phones)
    {
        this.phones = phones;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this card.
     */
    public List<Address> getAddress()
    {
        return address;
    }

    public void setAddress(List<Address> address)
    {
        this.address = address;
    }

    public List<Site> getSites()
    {
        return sites;
    }

    public void setSites(List<Site> sites)
    {
        this.sites = sites;
    }

    public Company getCompany()
    {
        return company;
    }

    public void setCompany(Company company)
    {
        this.company = company;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public Template getTemplate()
    {
        return template;
    }

    public void setTemplate(Template template)
    {
        this.template = template;
    }

    public List<Thumb> getThumbs()
    {
        return thumbs;
    }

    public void setThumbs(List<Thumb> thumbs)
    {
        this.thumbs = thumbs;
    }

    public String getAccessKey()
    {
        return accessKey;
    }

    public void setAccessKey(String accessKey)
    {
        this.accessKey = accessKey;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public List<Permission> getPermissions()
    {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions)
    {
        this.permissions = permissions;
    }

    public boolean isEditionMode()
    {
        return editionMode;
    }

    public void setEditionMode(boolean editionMode)
    {
        this.editionMode = editionMode;
    }

    public boolean isUsingOldTemplate()
    {
        return usingOldTemplate;
    }

    public void setUsingOldTemplate(boolean usingOldTemplate)
    {
        this.usingOldTemplate = usingOldTemplate;
    }
}
