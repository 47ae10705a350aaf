/*
 * STAND-IN for Google Play services (not served in a version with the members the app calls, and
 * the real map needs Play services on a device): only the classes and members the app calls. The
 * map keeps its state in memory; see README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera: a new position, or a zoom step on the current one. */
public final class CameraUpdate {
	private final CameraPosition position;
	private final float zoomBy;

	CameraUpdate(CameraPosition position, float zoomBy) {
		this.position = position;
		this.zoomBy = zoomBy;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition.Builder(current).zoom(current.zoom + zoomBy).build();
	}
}
