/*
 * STAND-IN for Google Play services (not served in a version with the members the app calls, and
 * the real map needs Play services on a device): only the classes and members the app calls. The
 * map keeps its state in memory; see README.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	/** The stand-in stands for an installed, current Play services. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No error has a resolution dialog here. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
