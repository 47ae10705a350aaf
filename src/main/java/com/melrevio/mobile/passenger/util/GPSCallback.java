package com.melrevio.mobile.passenger.util;

import android.location.Location;

/**
 * Receives each fix that GPSManager hears.
 */
public interface GPSCallback {
	public void onGPSUpdate(Location location);
}
