package com.miviro.bink.models;

/**
 * Checked state of one entry in a color grid (SelectCardFont, SelectCardBackground).
 */
public class ColorItemStatus
{
    /**
     * Not a JSON model: there is no no-argument constructor for Jackson.
     */
    private boolean checked;

    public ColorItemStatus(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
