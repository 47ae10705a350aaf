/*
 * STAND-IN for Google Play services (not served in a version with the members the app calls, and
 * the real map needs Play services on a device): only the classes and members the app calls. The
 * map keeps its state in memory; see README.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
