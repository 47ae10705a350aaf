/*
 * Registers itself with the platform location service for GPS fixes and forwards each fix to
 * whatever callback is set at that moment. stopListening undoes the registration made by
 * startListening, and fixes that arrive while no callback is set are dropped.
 */
package com.melrevio.mobile.passenger.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.melrevio.mobile.passengercore.log.MelrevioLogger;

/**
 * Listens to the GPS provider and hands each fix to its GPSCallback, while one is set.
 */
public class GPSManager implements LocationListener {
	private static final long MIN_TIME_MS = 1000;
	/**
	 * A zero distance with a one-second minimum time asks for a fix about every second, even when
	 * the device does not move.
	 */
	private static final float MIN_DISTANCE_M = 0;
	private GPSCallback gpsCallback;

	public void startListening(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
		} catch (SecurityException e) {
			// Without location permission no fixes ever arrive, and the failure is only logged.
			MelrevioLogger.e("Sin permiso de ubicacion", e);
		}
	}

	public void stopListening(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
	}

	public void setGPSCallback(GPSCallback gpsCallback) {
		this.gpsCallback = gpsCallback;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (gpsCallback != null) {
			gpsCallback.onGPSUpdate(location);
		}
	}

	// Required on the platforms before API 29, where these three have no default.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
