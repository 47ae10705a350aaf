/*
 * Reads the taxis of a service from the mobile table and writes back a changed status, matching
 * each taxi by its row id.
 */
package com.melrevio.mobile.passengercore.facade;

import android.content.ContentValues;
import android.database.Cursor;

import com.melrevio.mobile.passengercore.model.Mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Taxis of the services in the database.
 */
public class FacadeMobile {
	private static final String TABLE = "mobile";

	public static List<Mobile> readMobilesForServiceId(int serviceId) {
		List<Mobile> mobiles = new ArrayList<Mobile>();
		// Ordered by the autoincrement id, so taxis come back in the order they were inserted.
		Cursor c = DataBaseHelper.getDatabase().query(TABLE, null, "service_id = ?",
				new String[] { String.valueOf(serviceId) }, null, null, "id");
		try {
			while (c.moveToNext()) {
				mobiles.add(new Mobile(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("plate")),
						c.getString(c.getColumnIndex("time")), c.getInt(c.getColumnIndex("status")),
						c.getString(c.getColumnIndex("mobile")), c.getString(c.getColumnIndex("id_position"))));
			}
		} finally {
			c.close();
		}
		return mobiles;
	}

	/** Stores the status of the taxi. */
	public static boolean updateMobile(Mobile mobile) {
		ContentValues values = new ContentValues();
		// Only status is written, so other fields changed on the object are not stored. A false
		// result means no row has that id.
		values.put("status", mobile.getStatus());
		return DataBaseHelper.getDatabase().update(TABLE, values, "id = ?",
				new String[] { String.valueOf(mobile.getId()) }) > 0;
	}
}
