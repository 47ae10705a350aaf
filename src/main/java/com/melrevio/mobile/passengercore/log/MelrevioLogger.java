package com.melrevio.mobile.passengercore.log;

import android.util.Log;

/**
 * Log de la aplicacion: todos los mensajes van con la misma etiqueta.
 */
public class MelrevioLogger {
	private static final String TAG = "Melrevio";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
