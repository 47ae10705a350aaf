/*
 * STAND-IN for Google Play services (not served in a version with the members the app calls, and
 * the real map needs Play services on a device): only the classes and members the app calls. The
 * map keeps its state in memory; see README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, 1);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, -1);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, 0);
	}
}
