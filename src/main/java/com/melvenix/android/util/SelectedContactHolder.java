/*
 * One shared slot for a list of picked contacts: the sender sets it and the receiver reads it, and
 * the list stays until it is replaced.
 */
package com.melvenix.android.util;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 选人结果过大时经此传递，而不放进 Intent
 */
public class SelectedContactHolder {

    private static final SelectedContactHolder INSTANCE = new SelectedContactHolder();

    private List<PersonDetail> contacts;

    public static SelectedContactHolder getInstance() {
        return INSTANCE;
    }

    public List<PersonDetail> getContacts() {
        return contacts;
    }

    public void setContacts(List<PersonDetail> contacts) {
        this.contacts = contacts;
    }
}
