package com.melrevio.mobile.passenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.melrevio.mobile.passenger.R;

/**
 * Helpers shared by the screens: messages, the stored location fix and the panels beside a map.
 */
public class Utils {
	private static final String PREFERENCES_LOCATION = "main_location";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";

	/** Shows the message to the user on the given activity; context may be null. */
	public static void displayMessage(String message, Context context, Activity activity) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	/** Stores a location fix, read back by getlocation and getlocationMapBox. */
	public static void mainLocation(Context context, double latitude, double longitude) {
		context.getSharedPreferences(PREFERENCES_LOCATION, Context.MODE_PRIVATE).edit()
				.putString(KEY_LATITUDE, String.valueOf(latitude))
				.putString(KEY_LONGITUDE, String.valueOf(longitude)).commit();
	}

	/** The stored fix, or null before any fix. */
	public static LatLng getlocation(Context context) {
		double[] location = readLocation(context);
		return location == null ? null : new LatLng(location[0], location[1]);
	}

	/** The stored fix for Mapbox, or null before any fix. */
	public static com.mapbox.mapboxsdk.geometry.LatLng getlocationMapBox(Context context) {
		double[] location = readLocation(context);
		return location == null ? null : new com.mapbox.mapboxsdk.geometry.LatLng(location[0], location[1]);
	}

	private static double[] readLocation(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_LOCATION, Context.MODE_PRIVATE);
		if (!preferences.contains(KEY_LATITUDE)) {
			return null;
		}
		return new double[] { Double.parseDouble(preferences.getString(KEY_LATITUDE, null)),
				Double.parseDouble(preferences.getString(KEY_LONGITUDE, null)) };
	}

	/** Shows (show true) or hides the panel beside the map; the map stays. */
	public static void hideComponent(boolean show, View panel, View map, Context context) {
		panel.startAnimation(AnimationUtils.loadAnimation(context, show ? R.anim.slide_in_left : R.anim.slide_out_left));
		panel.setVisibility(show ? View.VISIBLE : View.GONE);
		map.setVisibility(View.VISIBLE);
	}
}
