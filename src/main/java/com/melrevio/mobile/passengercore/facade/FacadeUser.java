package com.melrevio.mobile.passengercore.facade;

import android.database.Cursor;

import com.melrevio.mobile.passengercore.model.User;

/**
 * The passenger stored in the database.
 */
public class FacadeUser {
	/** The user, or null when none is stored. */
	public static User read() {
		Cursor c = DataBaseHelper.getDatabase().query("user", null, null, null, null, null, null, "1");
		try {
			return c.moveToFirst() ? new User(c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("last_name")), c.getString(c.getColumnIndex("phone"))) : null;
		} finally {
			c.close();
		}
	}
}
