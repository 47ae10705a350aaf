/*
 * STAND-IN for Google Play services (not served in a version with the members the app calls, and
 * the real map needs Play services on a device): only the classes and members the app calls. The
 * map keeps its state in memory; see README.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps a fixed 1080x1920 screen to coordinates around the camera target, at 256 * 2^zoom pixels
 * for 360 degrees.
 */
public final class Projection {
	static final int WIDTH = 1080, HEIGHT = 1920;
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, camera.zoom));
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(WIDTH / 2 + (location.longitude - camera.target.longitude) / degreesPerPixel()),
				(int) Math.round(HEIGHT / 2 - (location.latitude - camera.target.latitude) / degreesPerPixel()));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(camera.target.latitude - (point.y - HEIGHT / 2) * degreesPerPixel(),
				camera.target.longitude + (point.x - WIDTH / 2) * degreesPerPixel());
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(WIDTH, 0)),
				fromScreenLocation(new Point(0, HEIGHT)), fromScreenLocation(new Point(WIDTH, HEIGHT)));
	}
}
