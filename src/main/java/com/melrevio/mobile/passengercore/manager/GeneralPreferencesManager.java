package com.melrevio.mobile.passengercore.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * General preferences of the user: the id of the last service requested (0 when none is in
 * course).
 */
public class GeneralPreferencesManager {
	private static final String PREFERENCES = "general_preferences";
	private static final String KEY_LAST_ID = "last_id";
	private final SharedPreferences preferences;

	private GeneralPreferencesManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static GeneralPreferencesManager getInstance(Context context) {
		return new GeneralPreferencesManager(context.getApplicationContext());
	}

	public int getLastId() {
		return preferences.getInt(KEY_LAST_ID, 0);
	}

	public void setLastId(int id) {
		preferences.edit().putInt(KEY_LAST_ID, id).commit();
	}
}
