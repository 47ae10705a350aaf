/*
 * Posts the position request with RequestServer on a background thread, reads the JSON answer with
 * MainSpResponse and turns it into an android.location.Address for the responder. The responder
 * hears TaxiPositionSending first, then TaxiPositionSend on the UI thread, or
 * TaxiPositionCancelled instead after cancel().
 */
package com.melrevio.mobile.passengercore.task;

import android.location.Address;
import android.os.AsyncTask;

import com.melrevio.mobile.android.http.RequestServer;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.restAll.MainSp;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Asks the dispatch server where the taxi is, off the UI thread. The responder gets an Address with
 * the taxi's latitude and longitude and the answer's code as its url ("102" when the server has no
 * position, then without coordinates), or null on any failure.
 */
public class TaxiPositionTask extends AsyncTask<Void, String, Address> {
	public static interface TaxiPositionResponder {
		public void TaxiPositionSending();
		public void TaxiPositionSend(Address location);
		public void TaxiPositionCancelled();
	}

	private final String url;
	private final List<NameValuePair> parameters;
	private final TaxiPositionResponder responder;

	public TaxiPositionTask(String url, List<NameValuePair> parameters, TaxiPositionResponder responder) {
		this.url = url;
		this.parameters = parameters;
		this.responder = responder;
	}

	@Override
	protected Address doInBackground(Void... params) {
		try {
			String answer = RequestServer.makeHttpRequest(url, RequestServer.METHOD_POST, parameters);
			MainSpResponse response = MainSpResponse.fromJson(answer);
			String code = response.get_Response().getCode();
			// Address is only a carrier here: its url slot holds the answer's code, so the
			// responder can tell a "102" answer from a located one.
			Address location = new Address(Locale.getDefault());
			location.setUrl(code);
			// For code "0", each item of response.getGP() named LAT or LNG sets that coordinate;
			// for example, LAT "6.2087" gives latitude 6.2087. Other names are skipped, and a
			// missing one leaves hasLatitude() or hasLongitude() false.
			if ("0".equals(code)) {
				for (MainSp item : response.getGP()) {
					if (item.getName().equals("LAT")) {
						location.setLatitude(Double.parseDouble(item.getValue()));
					} else if (item.getName().equals("LNG")) {
						location.setLongitude(Double.parseDouble(item.getValue()));
					}
				}
			} else if (!"102".equals(code)) {
				// Any code other than "0" or "102" ends as null, the same as a failure.
				return null;
			}
			return location;
		} catch (Exception e) {
			// Any exception from the post, the JSON reading or parseDouble ends here, so the
			// responder gets null.
			MelrevioLogger.e("Error al consultar la posicion del taxi", e);
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		responder.TaxiPositionSending();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		responder.TaxiPositionCancelled();
	}

	@Override
	protected void onPostExecute(Address location) {
		super.onPostExecute(location);
		responder.TaxiPositionSend(location);
	}
}
