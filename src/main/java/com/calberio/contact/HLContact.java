package com.calberio.contact;

import java.io.Serializable;

/**
 * A phone contact as written to a .hlc backup file by HLContactUtils.contactsToFile; its fields
 * hold only Strings and String arrays, the types fileToContacts accepts when reading back.
 */
public class HLContact implements Serializable {

	/**
	 * Fixed, so that backup files written earlier still deserialize after compatible changes to
	 * the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String contactId;
	private String name;
	/**
	 * Kept by reference, not copied; changing the array afterwards changes the contact.
	 */
	private String[] phones;
	private String[] emails;

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getPhones() {
		return phones;
	}

	public void setPhones(String[] phones) {
		this.phones = phones;
	}

	public String[] getEmails() {
		return emails;
	}

	public void setEmails(String[] emails) {
		this.emails = emails;
	}
}
