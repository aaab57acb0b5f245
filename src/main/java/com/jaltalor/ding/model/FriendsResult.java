/*
 * A reply carrying the contact list along with the status and message inherited from BasicResult.
 */
package com.jaltalor.ding.model;

import java.util.List;

/**
 * 好友列表。
 */
public class FriendsResult extends BasicResult {

	private List<Friend> contactList;

	public List<Friend> getContactList() {
		return contactList;
	}

	public void setContactList(List<Friend> contactList) {
		this.contactList = contactList;
	}
}
