package com.melrevio.mobile.passenger.manager;

import android.database.Cursor;

import com.melrevio.mobile.passengercore.facade.DataBaseHelper;
import com.melrevio.mobile.passengercore.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The emergency contacts stored in the database.
 */
public class EmergencyContactsManager {
	public static EmergencyContactsManager getInstance() {
		return new EmergencyContactsManager();
	}

	/** True while no contact is chosen to receive alerts: stored but unchecked ones get none. */
	public boolean contactsIsEmpty() {
		return getContactsChecked().isEmpty();
	}

	/** The contacts chosen to receive alerts. */
	public List<Contact> getContactsChecked() {
		List<Contact> contacts = new ArrayList<Contact>();
		Cursor c = DataBaseHelper.getDatabase().query("contact", new String[] { "phone", "email" }, "checked = ?",
				new String[] { "1" }, null, null, null);
		try {
			while (c.moveToNext()) {
				contacts.add(new Contact(c.getString(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return contacts;
	}
}
