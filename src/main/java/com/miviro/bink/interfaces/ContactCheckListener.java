/*
 * Paired callbacks report that a Contact was checked or unchecked.
 */
package com.miviro.bink.interfaces;

import com.miviro.bink.models.Contact;

public interface ContactCheckListener {
    void contactChecked(Contact contact);
    void contactUnChecked(Contact contact);
}
