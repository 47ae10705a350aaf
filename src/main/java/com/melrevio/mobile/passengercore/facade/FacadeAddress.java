/*
 * Maps Address objects to rows of the address table and back. Inserts and updates share one
 * values() mapping, so both write the same ten columns. Rows are keyed by the autoincrement id:
 * findDataForAddress copies it onto the returned Address, and updateAddress reads it from the
 * stored copy.
 */
package com.melrevio.mobile.passengercore.facade;

import android.content.ContentValues;
import android.database.Cursor;

import com.melrevio.mobile.passengercore.model.Address;

/**
 * Favourite addresses in the database.
 */
public class FacadeAddress {
	private static final String TABLE = "address";

	/** Stores the address; the new row id, or -1 when it could not be stored. */
	public static long create(Address address) {
		return DataBaseHelper.getDatabase().insert(TABLE, null, values(address));
	}

	/** The stored address with that id, or null. */
	public static Address findDataForAddress(String id) {
		Cursor c = DataBaseHelper.getDatabase().query(TABLE, null, "id = ?", new String[] { id }, null, null, null);
		try {
			// If no row has that id the method returns null, and the finally block still closes
			// the cursor.
			if (!c.moveToFirst()) {
				return null;
			}
			Address address = new Address(c.getString(c.getColumnIndex("address")),
					c.getString(c.getColumnIndex("neighborhood")), c.getString(c.getColumnIndex("note")),
					c.getString(c.getColumnIndex("pet")), c.getString(c.getColumnIndex("baby_seat")),
					c.getString(c.getColumnIndex("n_pasajeros")), c.getString(c.getColumnIndex("tipo_pago")),
					c.getString(c.getColumnIndex("maletas")), c.getString(c.getColumnIndex("ciudad")),
					c.getString(c.getColumnIndex("pais")));
			// The id column is not read; the argument is set instead, which matches the row
			// because the query filtered on it.
			address.setId(id);
			return address;
		} finally {
			c.close();
		}
	}

	/** Writes the new values over the stored address; true when a row changed. */
	public static boolean updateAddress(Address stored, Address address) {
		// An Address that was never read back from the table has no id, so nothing is updated.
		if (stored.getId() == null) {
			return false;
		}
		return DataBaseHelper.getDatabase().update(TABLE, values(address), "id = ?",
				new String[] { stored.getId() }) > 0;
	}

	/**
	 * The id is left out so SQLite assigns it on insert and keeps it unchanged on update.
	 */
	private static ContentValues values(Address address) {
		ContentValues values = new ContentValues();
		values.put("address", address.getAdreess());
		values.put("neighborhood", address.getNeighborhood());
		values.put("note", address.getNote());
		values.put("pet", address.getPet());
		values.put("baby_seat", address.getBaby_seat());
		values.put("n_pasajeros", address.getN_pasajeros());
		values.put("tipo_pago", address.getTipo_pago());
		values.put("maletas", address.getMaletas());
		values.put("ciudad", address.getCiudad());
		values.put("pais", address.getPais());
		return values;
	}
}
