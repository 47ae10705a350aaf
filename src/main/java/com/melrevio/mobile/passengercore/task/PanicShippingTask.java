/*
 * Posts the emergency parameters through Util.postForSuccess on a background thread and tells the
 * responder on the UI thread. It calls panicShippingSending before the post, then
 * panicShippingSend with the outcome, or panicShippingCancelled instead when the task was
 * cancelled. The responder is used without a null check.
 */
package com.melrevio.mobile.passengercore.task;

import android.os.AsyncTask;

import com.melrevio.mobile.passengercore.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends the emergency alert by mail through the dispatch server off the UI thread; the responder gets true when the server accepted it.
 */
public class PanicShippingTask extends AsyncTask<Void, String, Boolean> {
	public static interface PanicShippingResponder {
		public void panicShippingSending();
		public void panicShippingSend(Boolean status);
		public void panicShippingCancelled();
	}

	private final String url;
	private final List<NameValuePair> parameters;
	private final PanicShippingResponder responder;

	public PanicShippingTask(String url, List<NameValuePair> parameters, PanicShippingResponder responder) {
		this.url = url;
		this.parameters = parameters;
		this.responder = responder;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A null answer, an unreadable answer and a code other than "0" all come back as false.
		return Util.postForSuccess(url, parameters);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		responder.panicShippingSending();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		responder.panicShippingCancelled();
	}

	@Override
	protected void onPostExecute(Boolean status) {
		super.onPostExecute(status);
		responder.panicShippingSend(status);
	}
}
