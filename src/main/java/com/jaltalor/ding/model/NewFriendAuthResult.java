/*
 * A BasicResult that also carries a list of NewFriendAuth entries, held as contactList and passed
 * in and out as given.
 */
package com.jaltalor.ding.model;

import java.util.List;

public class NewFriendAuthResult extends BasicResult {

    private List<NewFriendAuth> contactList;

    public List<NewFriendAuth> getContactList() {
        return contactList;
    }

    public void setContactList(List<NewFriendAuth> contactList) {
        this.contactList = contactList;
    }
}
