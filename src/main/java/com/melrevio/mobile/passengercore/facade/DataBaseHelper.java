/*
 * Keeps one SQLiteOpenHelper bound to the application object and hands out its writable database,
 * creating the five tables on the first open of the file. getDatabase is synchronized so that
 * concurrent first calls do not build two helpers.
 */
package com.melrevio.mobile.passengercore.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrevio.mobile.passenger.application.PaisaTaxiApplication;

/**
 * The app's SQLite database, shared by the static facades: favourite addresses, the taxis and
 * drivers of each service, the user and the emergency contacts.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "passenger.db";
	private static final int DATABASE_VERSION = 1;
	private static DataBaseHelper helper;
	private final Context context;

	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/** The database of the running application. */
	public static synchronized SQLiteDatabase getDatabase() {
		Context application = PaisaTaxiApplication.getInstance();
		// The helper is rebuilt whenever the application instance it holds is no longer the
		// current one, compared by identity.
		if (helper == null || helper.context != application) {
			helper = new DataBaseHelper(application);
		}
		// getWritableDatabase opens the file on first use and runs onCreate if the file does not
		// exist yet. After that it returns the same open database.
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE address (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, neighborhood TEXT,"
				+ " note TEXT, pet TEXT, baby_seat TEXT, n_pasajeros TEXT, tipo_pago TEXT, maletas TEXT,"
				+ " ciudad TEXT, pais TEXT)");
		db.execSQL("CREATE TABLE mobile (id INTEGER PRIMARY KEY AUTOINCREMENT, service_id INTEGER, plate TEXT,"
				+ " time TEXT, status INTEGER, mobile TEXT, id_position TEXT)");
		db.execSQL("CREATE TABLE driver (id_driver TEXT, service_id INTEGER, name TEXT, lic TEXT, phone TEXT,"
				+ " key_loc TEXT)");
		db.execSQL("CREATE TABLE user (name TEXT, last_name TEXT, phone TEXT)");
		// checked is stored as an integer, and EmergencyContactsManager treats 1 as chosen for
		// alerts.
		db.execSQL("CREATE TABLE contact (phone TEXT, email TEXT, checked INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
