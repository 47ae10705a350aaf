/*
 * Reads every driver row with the given service id into Driver objects and closes the cursor even
 * when reading fails. No matching rows give an empty list.
 */
package com.melrevio.mobile.passengercore.facade;

import android.database.Cursor;

import com.melrevio.mobile.passengercore.model.Driver;

import java.util.ArrayList;
import java.util.List;

/**
 * Drivers of the services in the database.
 */
public class FacadeDriver {
	public static List<Driver> readDriversForServiceId(int serviceId) {
		List<Driver> drivers = new ArrayList<Driver>();
		Cursor c = DataBaseHelper.getDatabase().query("driver", null, "service_id = ?",
				new String[] { String.valueOf(serviceId) }, null, null, null);
		try {
			while (c.moveToNext()) {
				// The constructor takes name before id, so the columns are passed in that order.
				drivers.add(new Driver(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("id_driver")),
						c.getString(c.getColumnIndex("lic")), c.getString(c.getColumnIndex("phone")),
						c.getString(c.getColumnIndex("key_loc"))));
			}
		} finally {
			c.close();
		}
		return drivers;
	}
}
