/*
 * Sends name/value pairs as a POST to the REST address from Util on a background AsyncTask, then
 * hands the parsed answer to one listener on the main thread. Both public senders build the same
 * task, and a flag picks whether the answer is parsed as a MainSpResponse or a GenericResponse. A
 * failure text set in the background is read afterwards in onPostExecute. The listener set when
 * the task finishes is the one that gets the result.
 */
package com.melrevio.mobile.paisataxi.passenger.bl;

import android.os.AsyncTask;

import com.melrevio.mobile.android.http.RequestServer;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.restAll.GenericResponse;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;
import com.melrevio.mobile.passengercore.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logica de negocio: envia los pares nombre/valor al servidor REST de despacho fuera del hilo de
 * la interfaz y entrega la respuesta al listener en el hilo principal.
 */
public class MainBL {
	public interface MainBListener {
		public void onRestResponse(MainSpResponse result);
		public void requestServiceSendBool(Boolean status, MainSpResponse result);
		public void error(String message);
		public void onResponseVehicles(GenericResponse result);
	}

	private MainBListener listener;

	public void setListener(MainBListener listener) {
		this.listener = listener;
	}

	/** Answers arrive in onRestResponse, failures in error. */
	public void sendRestRequest(String[] names, String[] values) {
		new RestTask(names, values, false).execute();
	}

	/** Answers arrive in onResponseVehicles, failures in error. */
	public void sendVehiclesInZone(String[] names, String[] values) {
		new RestTask(names, values, true).execute();
	}

	private class RestTask extends AsyncTask<Void, Void, String> {
		private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		private final boolean vehicles;
		/**
		 * Written in doInBackground and read in onPostExecute, which the task framework runs in
		 * that order.
		 */
		private String failure;

		RestTask(String[] names, String[] values, boolean vehicles) {
			// Names and values pair by index.
			for (int i = 0; i < names.length; i++) {
				// values must hold at least names.length entries, or the constructor throws
				// ArrayIndexOutOfBoundsException. Extra values are dropped.
				parameters.add(new BasicNameValuePair(names[i], values[i]));
			}
			this.vehicles = vehicles;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String answer = RequestServer.makeHttpRequest(Util.getURLRest(), RequestServer.METHOD_POST, parameters);
				// A null answer with no exception still reaches the listener as an error, carrying
				// this text.
				if (answer == null) {
					failure = "Sin respuesta del servidor";
				}
				return answer;
			} catch (Exception e) {
				MelrevioLogger.e("Error en la peticion REST", e);
				// String.valueOf turns a null exception message into the text "null", so this path
				// never leaves failure null.
				failure = String.valueOf(e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String answer) {
			// With no listener set, the answer is dropped unparsed.
			if (listener == null) {
				return;
			}
			try {
				// Null means doInBackground failed on one of its two paths, and failure holds the
				// text for it.
				if (answer == null) {
					listener.error(failure);
				} else if (vehicles) {
					listener.onResponseVehicles(GenericResponse.fromJson(answer));
				} else {
					listener.onRestResponse(MainSpResponse.fromJson(answer));
				}
			} catch (org.json.JSONException e) {
				// Malformed JSON, or a missing name, value or data field, ends up here and reaches
				// error just like a network failure.
				MelrevioLogger.e("Respuesta REST no valida", e);
				listener.error(e.getMessage());
			}
		}
	}
}
