/*
 * Posts one confirmation through Util.postForSuccess on AsyncTask's background thread and reports
 * back on the UI thread. The order is confirmServiceSending first, then confirmServiceSend with
 * the server's verdict, or confirmServiceCancelled instead once the task has been cancelled. The
 * responder must be non-null, because each callback is made on it directly.
 */
package com.melrevio.mobile.passengercore.task;

import android.os.AsyncTask;

import com.melrevio.mobile.passengercore.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Confirms to the dispatch server that a service is finalized off the UI thread; the responder gets true when the server accepted it.
 */
public class ConfirmServiceTask extends AsyncTask<Void, String, Boolean> {
	public static interface ConfirmServiceResponder {
		public void confirmServiceSending();
		public void confirmServiceSend(Boolean status);
		public void confirmServiceCancelled();
	}

	private final String url;
	private final List<NameValuePair> parameters;
	private final ConfirmServiceResponder responder;

	public ConfirmServiceTask(String url, List<NameValuePair> parameters, ConfirmServiceResponder responder) {
		this.url = url;
		this.parameters = parameters;
		this.responder = responder;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return Util.postForSuccess(url, parameters);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		responder.confirmServiceSending();
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this in place of onPostExecute once cancel() has taken effect, so
		// confirmServiceSend is then not reached.
		super.onCancelled();
		responder.confirmServiceCancelled();
	}

	@Override
	protected void onPostExecute(Boolean status) {
		super.onPostExecute(status);
		responder.confirmServiceSend(status);
	}
}
